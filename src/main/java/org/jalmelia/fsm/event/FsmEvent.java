package org.jalmelia.fsm.event;

import java.util.EventObject;

import org.jalmelia.fsm.Fsm;
import org.jalmelia.fsm.FsmAction;
import org.jalmelia.fsm.FsmState;
import org.jalmelia.fsm.FsmTransition;

/**
 * State event to be notified upon {@code Fsm} transitions
 * 
 *  @see Fsm
 *  @see FsmListener
 */
public class FsmEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** Invoked when a {@code Fsm} explicitly changes to a new state */
	public final static int SET = 1;
	
	/** Invoked when a {@code Fsm}, after executing a command, changes to the next state */
	public final static int TRANSITION = 2;
	
	/** Invoked when a {@code Fsm}, at someone's request, reverts to a previous state, after executing a command */
	public final static int ROLLBACK = 3;
	
	/**
	 * All values are taken when the event is built, so later Fsm changes do not alter them.
	 */
	private final int type;
	private final Object[] params;
	private final FsmState previous;
	private final FsmState current;
	private final FsmAction action;
	private final FsmTransition transition;
	
	public FsmEvent(Fsm source, int type, Object... params) {
		this(source, type, null, params);
	}
	
	public FsmEvent(Fsm source, int type, FsmAction action, Object... params) {
		super(source);
		this.type = type;
		this.action = action;
		this.params = params;
		// Read from the source at construction, so Fsm must update current and its history before
		// building the event.
		this.current = source.getCurrentState();
		// Top of the history. After a rollback, this is the entry below the restored state, not
		// the state that was rolled back from.
		this.previous = source.getPreviousState();
		// The first transition from previous whose actions handle the action's name. For a matcher
		// action, this depends on whether its name matches its own pattern.
		this.transition = action == null ? null : source.getTransition(this.previous, action.getName());
	}
	
	/**
	 * Returns the source that invoked the state transition
	 */
	@Override
	public Fsm getSource() {
		return (Fsm)super.getSource();
	}
	
	/**
	 * Returns the type of the {@code FsmEvent}
	 * 
	 * @see {@link #SET}, {@link #TRANSITION}, {@link #ROLLBACK}
	 * @return
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Returns the (optional) parameters sent with this event
	 */
	public Object[] getParams() {
		return params;
	}

	/**
	 * Returns the {@code FsmState} that the {@code Fsm} transitioned to  
	 */
	public FsmState getCurrentState() {
		return current;
	}
	
	/**
	 * Returns the {@code FsmState#name} that the {@code Fsm} transitioned to  
	 */
	public String getCurrentStateName() {
		return current.getName();
	}
	
	/**
	 * Returns the {@code FsmState} the {@code Fsm} transitioned from
	 */
	public FsmState getPreviousState() {
		return previous;
	}
	
	/**
	 * Returns the {@code FsmState#name} that the {@code Fsm} transitioned from  
	 */
	public String getPreviousStateName() {
		return previous != null ? previous.getName() : null;
	}
	
	/**
	 * Returns the {@code FsmTransition} taken between the previous and current state
	 */
	public FsmTransition getTransition() {
		return transition;
	}

	/**
	 * Returns the {@code FsmAction#name} between the previous and current state
	 */
	public String getActionName() {
		return action != null ? action.getName() : null;
	}

	/**
	 * Returns the {@code FsmAction#label} between the previous and current state
	 */
	public String getActionLabel() {
		return action != null ? action.getLabel() : null;
	}

	/**
	 * Returns the {@code FsmAction} between the previous and current state
	 */
	public FsmAction getAction() {
		return action;
	}
	
	@Override
	public String toString() {
		StringBuffer b;
		// Type codes other than the three constants print as "Unknown".
		switch (type) {
			case FsmEvent.SET: b = new StringBuffer("Set"); break;
			case FsmEvent.TRANSITION: b = new StringBuffer("Transition"); break;
			case FsmEvent.ROLLBACK: b = new StringBuffer("Rollback"); break;
			default: b = new StringBuffer("Unknown"); break;
		}
		// The label is preferred and the name is used when the label is null. An empty label
		// prints no brackets, for example "Transition[Open]: Closed => Opened".
		String action = getActionLabel() != null ? getActionLabel() : getActionName();
		if (action != null && !action.isEmpty()) {
			b.append('[').append(action).append(']');
		}
		b.append(": ");
		// Null states print as "Unknown", so toString works with an empty history.
		b.append(previous != null ? previous.getName() : "Unknown");
		b.append(" => ");
		b.append(current != null ? current.getName() : "Unknown");
		return b.toString();
	}

}
