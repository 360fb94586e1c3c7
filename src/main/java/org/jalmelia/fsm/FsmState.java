package org.jalmelia.fsm;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * FsmState
 */
public class FsmState {

	/**
	 * There is no equals or hashCode override, so Fsm maps key states by instance.
	 */
	final String name;
	final Map<Object,Object> userData;
	
	public FsmState(String name) {
		this.name = name;
		this.userData = new HashMap<Object,Object>();
	}
	
	public FsmState(String name, Map<Object,Object> userData) {
		this.name = name;
		// The caller's map is stored directly, so later changes by the caller are visible here.
		this.userData = userData;
	}
	
	public String getName() {
		return name;
	}
	
	public Map<Object,Object> getUserData() {
		return userData;
	}

	/**
	 * Get all the {@code FsmTransition}s registered from this {@code FsmState} 
	 * 
	 * @return Unmodifiable {@link Collection} of all {@link FsmTransition}s registered 
	 */
	public Collection<FsmTransition> getTransitions(Fsm fsm) {
		// Through Fsm, an unknown state is registered with an empty list.
		return fsm.getTransitions(this);
	}
	
	/**
	 * Associate a list of {@code FsmTransition}s to this state
	 *  
	 * @param transitions
	 * @return The last transition added
	 */
	public FsmTransition addTransitions(Fsm fsm, FsmTransition... transitions) {
		return fsm.addTransitions(this, transitions);
	}
	
	/**
	 * Override the associated list of {@code FsmTransition}s to this state
	 *  
	 * @param transitions
	 * @return The last transition added
	 */
	public FsmTransition setTransitions(Fsm fsm, FsmTransition... transitions) {
		return fsm.setTransitions(this, transitions);
	}

	/**
	 * Executes before entering this state
	 * 
	 * @param params any custom input parameters for handlers
	 * @return true to continue execution
	 * @throws FsmException to stop the execution
	 */
	public boolean enter(Object... params) throws FsmException {
		// Returning false or throwing stops the Fsm step that called it; the default always
		// continues.
		return true;
	}

	/**
	 * Executes before leaving this state
	 * 
	 * @param params any custom input parameters for handlers
	 * @return true to continue execution
	 * @throws FsmException to stop the execution
	 */
	public boolean leave(Object... params) throws FsmException {
		// Returning false or throwing stops the transition; the default always allows leaving.
		return true;
	}
	
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer("State: ");
		s.append(name);
		return s.toString();
	}
	
}
