package org.jalmelia.fsm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.jalmelia.fsm.event.FsmEvent;
import org.jalmelia.fsm.event.FsmListener;

/**
 * Finite State Machine
 */
public class Fsm {
	
	/**
	 * Most recently entered state; a transition changes it before asking the target's enter and
	 * rolls back if refused, a rollback changes it only after its check passes.
	 */
	FsmState current;
	/**
	 * History of states that were left, with the most recent on top; rollback pops from it.
	 */
	Stack<FsmState> previous;
	/**
	 * Transitions are tried in list order for each state. States compare by instance, so two
	 * states with the same name are separate keys.
	 */
	Map<FsmState,List<FsmTransition>> transitions;
	Set<FsmListener> listeners;
		
	/**
	 * Constructs a new FSM, with an initial state of {@link FsmFinalState} 
	 */
	public Fsm() {
		this(new FsmFinalState());
	}
	
	/**
	 * Constructs a new FSM, with an initial {@code FsmState} 
	 *  
	 * @param current
	 */
	public Fsm(FsmState current) {
		this.previous = new Stack<FsmState>();
		this.transitions = new HashMap<FsmState,List<FsmTransition>>();
		this.listeners = new HashSet<FsmListener>();
		this.current = current;
	}
	
	/**
	 * Get the states with the given names, or all registered states if no name is given
	 * 
	 * @return {@link List} of the {@code FsmState}s found
	 */
	public List<FsmState> getStates(String...names) {
		if (names.length == 0) {
			// Keys include states that were only looked up through getTransitions(FsmState),
			// because that lookup registers an empty list.
			return Arrays.asList(transitions.keySet().toArray(new FsmState[0]));
		}
		List<FsmState> states = new ArrayList<FsmState>(names.length);
		for (String name : names) {
			// Names with no match are skipped, so the result can be shorter than the names given.
			FsmState state = getState(name);
			if (state != null) {
				states.add(state);
			}
		}
		return Collections.unmodifiableList(states);
	}

	/**
	 * Get the state from the name
	 * 
	 * @return {@code FsmState}, null if not found
	 */
	public FsmState getState(String name) {
		for (FsmState it : transitions.keySet()) {
			if (it.getName().equals(name) ) {
				return it;
			}
		}
		return null;
	}
	
	/**
	 * Get the current FSM state
	 * 
	 * @return {@code FsmState}
	 */
	public FsmState getCurrentState() {
		return current;
	}

	/**
	 * Set the current FSM state
	 * <p>
	 * Notifies all {@code FsmListener}s registered in the {@code Fsm} with a state {@code FsmEvent.SET} 
	 * 
	 * @return {@code FsmState}
	 */
	public FsmState setCurrentState(FsmState current) throws FsmException {
		// Null and the same instance are ignored, with no history entry and no event. The check
		// compares instances, not names.
		if (current != null
				&& this.current != current) {
			if (this.current != null) {
				// Saved so that rollback can return to it.
				previous.push(this.current);
			}
			this.current = current;
			// Fired after the fields change, because the event reads the current state and the top
			// of the history when it is built.
			fire(FsmEvent.SET, null);
		}
		return this.current;
	}

	/**
	 * Get the last executed state
	 * 
	 * @return {@code FsmState} or null if there was none
	 */
	public FsmState getPreviousState() {
		return previous.isEmpty() ? null : previous.peek();
	}
	
	/**
	 * Get all (rolled-back) states up to the last executed one 
	 */
	public List<FsmState> getPreviousStates() {
		// Live view of the history, oldest first, without the top entry. For example, a history of
		// [A, B, C] gives [A, B]; an empty history gives an empty list.
		return previous.subList(0, Math.max(0, previous.size() - 1));
	}

	/**
	 * Execute the {@code command} against the registered {@code FsmTransitions}.
	 * <p>
	 * Notifies all {@code FsmListener}s registered in the {@code Fsm} with a state {@code FsmEvent.TRANSITION} 
	 * 
	 * @param command
	 * @param params
	 * @return {@code true} if a transition was taken
	 * @throws {@code FsmException}
	 */
	public boolean execute(String command, Object...params) throws FsmException 	{
		synchronized (this) {
			// Transitions are tried in registration order, and the first one that completes ends
			// the call.
			for (FsmTransition it : getTransitions(current)) {
				FsmAction action = it.handles(command);
				if (action != null) {
					if (action.execute(command, params)
							&& current.leave(params)) {
						// Pushed before current changes, so the event reports the left state
						// as previous and rollback can restore it.
						previous.push(current);
						current = it.next;
						if (current.enter(params)) {
							try {
								fire(FsmEvent.TRANSITION, action, params);
							} catch (FsmException e) {
								// A listener failure undoes the move by re-entering the left
								// state, then the exception is passed on.
								rollback(params);
								throw e;
							}
							return true;
						}
						else {
							// The target refused to be entered: back to the left state.
							rollback(params);
						}
					}
				}
			}
		}
		// Returns false when no action handles the command, or when the action or a state hook
		// returns false.
		return false;
	}
	
	/**
	 * Rolls-back to the previous state
	 * <p>
	 * Notifies all {@code FsmListener}s registered in the {@code Fsm} with a state {@code FsmEvent.ROLLBACK} 
	 *  
	 * @return {@code FsmState} if rolled back, current state otherwise 
	 * @throws {@code FsmException}
	 */
	public FsmState rollback(Object...params) throws FsmException {
		// With an empty history this does nothing and returns the current state.
		if (!previous.isEmpty()) {
			FsmState next = previous.pop();
			try {
				// The restored state must accept enter; otherwise the popped entry is pushed back
				// and the exception is passed on.
				if (!next.enter(params)) {
					throw new FsmException("Failed to rollback to state ["+next.name+"]");
				} else {
					// Set before firing, so listeners see the restored state as current.
					current = next;
					fire(FsmEvent.ROLLBACK, null, params);
				}
			} catch (FsmException e) {
				// restore the popped state before propagating
				previous.push(next);
				throw e;
			}
		}
		return current;
	}
	
	/**
	 * Get the first {@code FsmTransition} registered from this {@code FsmState} 
	 * that handles the specified action 
	 * 
	 * @param state
	 * @param action
	 * @return {@link FsmTransition} or null if none
	 */
	public FsmTransition getTransition(FsmState state, String action) {
		// Looking up an unknown state registers an empty list for it.
		for (FsmTransition it : getTransitions(state)) { 
			FsmAction a = it.handles(action);
			if (a != null) {
				return it;
			}
		}
		return null;
	}
	
	/**
	 * Get all the {@code FsmTransition}s registered that handle the specified {@code command} 
	 * 
	 * @param command
	 * @return Unmodifiable {@link List} of all {@link FsmTransition}s registered 
	 * @throws {@code FsmException}
	 */
	public List<FsmTransition> getTransitions(String command) throws FsmException {
		// Result order follows the map's iteration order, not the order of registration.
		List<FsmTransition> list = new ArrayList<FsmTransition>();
		for (List<FsmTransition> items : transitions.values()) {
			for (FsmTransition it : items) {
				if (it.handles(command) != null) {
					list.add(it);
				}
			}
		}
		return Collections.unmodifiableList(list);
	}

	/**
	 * Get all the {@code FsmTransition}s registered from this {@code FsmState} 
	 * 
	 * @param state
	 * @return Unmodifiable {@link Collection} of all {@link FsmTransition}s registered 
	 */
	public Collection<FsmTransition> getTransitions(FsmState state) {
		// Unknown states get an empty list stored, so they then appear in getStates().
		List<FsmTransition> list = transitions.get(state);
		if (list == null) {
			list = new ArrayList<FsmTransition>();
			transitions.put(state, list);
		}
		return Collections.unmodifiableCollection(list);
	}
	
	/**
	 * Associate a list of {@code FsmTransition}s to this state
	 *  
	 * @param state
	 * @param transitions
	 * @return The last transition added
	 */
	public FsmTransition addTransitions(FsmState state, FsmTransition... transitions) {
		List<FsmTransition> list = this.transitions.get(state);
		// Copied into a modifiable list, so later addTransitions calls can append to it.
		List<FsmTransition> next = new ArrayList<FsmTransition>(Arrays.asList(transitions));
		if (list == null) {
			list = next;
			this.transitions.put(state, next);
		} else {
			list.addAll(next);
		}
		// Last transition of the whole list, which may come from an earlier call. For example,
		// adding nothing to [t1, t2] returns t2.
		return list.size() > 0 ? list.get(list.size()-1) : null;
	}
	
	/**
	 * Override the associated list of {@code FsmTransition}s to this state
	 *  
	 * @param state
	 * @param transitions
	 * @return The last transition added
	 */
	public FsmTransition setTransitions(FsmState state, FsmTransition... transitions) {
		List<FsmTransition> list = new ArrayList<FsmTransition>(Arrays.asList(transitions));
		// Replaces any earlier list for this state.
		this.transitions.put(state, list);
		return list.size() > 0 ? list.get(list.size()-1) : null;
	}
	
	/**
	 * Register a {@code FsmListener} to be notified of {@code Fsm} state changes
	 *  
	 * @param listener The {@link FsmListener} to be registered
	 */
	public boolean addListener(FsmListener listener) {
		// Returns false if the listener is already registered. Notification order is not defined.
		return listeners.add(listener);
	}
	
	/**
	 * Unregister a {@code FsmListener}.
	 *  
	 * @param listener The {@link FsmListener} to be unregistered
	 */
	public boolean removeListener(FsmListener listener) {
		return listeners.remove(listener);
	}
	
	/**
	 * Fire a state event.
	 * <p>
	 * @see FsmEvent 
	 * @param action
	 * @param type
	 * @param params
	 * @throws FsmException
	 */
	private void fire(int type, FsmAction action, Object...params) throws FsmException {
		FsmEvent e = new FsmEvent(this, type, action, params);
		// The first listener that throws stops the rest from being notified.
		for (FsmListener it : listeners) {
			it.onChanged(e);
		}
	}
	
}
