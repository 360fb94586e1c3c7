package org.jalmelia.fsm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * FsmTransition holds a {@link List} of {@link FsmAction}s that, when triggered by {@code Fsm}.execute(command), 
 * will move the {@code Fsm} to the next state, {@code FsmTransition.next}.
 * 
 * A {@link FsmAction} maybe any kind of class, but if it extends the class {@link FsmMatcherAction}  
 * then the {@code Fsm} will accept a regular expression to match the {@code command} against.   
 * 
 * If no next state is given, a {@code FsmFinalState} is used.
 * 
 * @see Fsm 
 */
public class FsmTransition {
	
	FsmState next;
	List<FsmAction> actions;
	
	public FsmTransition(FsmAction... actions) {
		// Each transition built without a target gets its own new final state instance.
		this.next = new FsmFinalState();
		// Copied into a modifiable list, so addActions can append to it.
		this.actions = list(actions);
	}
	
	public FsmTransition(FsmState next, FsmAction... actions) {
		this.next = next;
		this.actions = list(actions);
	}
	
	/**
	 * Get the first {@code FsmAction} that handles the specified {@code action}
	 * 
	 * @param action
	 * @return the matching {@link FsmAction}, or null if none
	 */
	public FsmAction handles(String action) {
		// The first action in list order wins, even if a later one also matches.
		for (FsmAction it : actions) { 
			if (it.handles(action)) {
				return it;
			}
		}
		return null;
	}
	
	/**
	 * Execute the registered {@code FsmAction}s in order
	 * <p>
	 * The first {@code FsmAction} to return true will end the execution.
	 * Otherwise all {@code FsmAction}s will return false
	 * 
	 * @param command
	 * @param params
	 * @return true if an action returned true
	 * @throws FsmException
	 */
	public boolean execute(String command, Object...params) throws FsmException {
		// Fsm.execute runs only the matched action, not this method.
		for (FsmAction it : actions) {
			// The command is not passed on. The first true stops the loop, so later actions do not
			// run. An empty list returns false.
			if (it.execute(params)) {
				return true;
			}
		}
		return false;
	}
	
	public List<FsmAction> getActions() {
		// The view reflects addActions, but after setActions replaces the list, earlier views keep
		// showing the old one.
		return Collections.unmodifiableList(actions);
	}
	
	/**
	 * Add one or more {@code FsmAction}s to this transition
	 * <p>
	 * A {@code FsmTransition} is triggered by the {@code Fsm}.execute(action) method
	 *
	 * @param actions The {@link FsmAction}s to be added
	 */
	public FsmTransition addActions(FsmAction...actions) {
		this.actions.addAll(Arrays.asList(actions));
		return this;
	}
	
	/**
	 * Set an overwriting list of {@code FsmAction}s to this transition
	 * <p>
	 * A {@code FsmTransition} is triggered by the {@code Fsm}.execute(action) method
	 *
	 * @param actions The {@link FsmAction}s to be set
	 */
	public FsmTransition setActions(FsmAction...actions) {
		// Replaces the list instead of clearing it, so earlier getActions views are left
		// unchanged.
		this.actions = list(actions);
		return this;
	}

	public FsmState getNextState() {
		return next;
	}
	
	public FsmState setNextState(FsmState next) {
		// Returns the state that was just set.
		return this.next = next;
	}
	
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append(actions.toString());
		s.append(" => ");
		s.append(next);
		return s.toString();
	}
	
	private static List<FsmAction> list(FsmAction[] actions) {
		List<FsmAction> list = new ArrayList<FsmAction>(actions.length);
		for (FsmAction it : actions) {
			list.add(it);
		}
		return list;
	}
	
}
