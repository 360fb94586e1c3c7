/*
 * A state named FINAL that refuses to be given transitions through its own methods and refuses to
 * be left; each of these overrides throws UnsupportedOperationException.
 */
package org.jalmelia.fsm;

/**
 * FsmState which doesn't allow transitions
 * 
 * @see Fsm
 */
public class FsmFinalState extends FsmState {
	
	public final static String FINAL = "FINAL";

	public FsmFinalState() {
		super(FINAL);
	}

	@Override
	final public FsmTransition addTransitions(Fsm fsm, FsmTransition... transitions) {
		throw new UnsupportedOperationException(FsmFinalState.class.getSimpleName()+": transitions not allowed");
	}
	
	@Override
	final public FsmTransition setTransitions(Fsm fsm, FsmTransition... transitions) {
		throw new UnsupportedOperationException(FsmFinalState.class.getSimpleName()+": transitions not allowed");
	}
	
	@Override
	final public boolean leave(Object...params) {
		// Fsm.execute calls leave only after an action accepts the command, so this unchecked
		// exception escapes execute before history or the current state change.
		throw new UnsupportedOperationException(FsmFinalState.class.getSimpleName()+": not allowed to leave a final state");
	}
	
}
