/*
 * Checked exception for the state machine; Fsm.rollback throws it when a restored state's enter
 * returns false, and hooks or listeners may throw it.
 */
package org.jalmelia.fsm;

/**
 * FSM exception
 */
public class FsmException extends Exception {

	private static final long serialVersionUID = 1L;

	public FsmException() {
		super();
	}

	public FsmException(String message) {
		super(message);
	}
	
	public FsmException(Throwable cause) {
		super(cause);
	}

	public FsmException(String message, Throwable cause) {
		super(message, cause);
	}

}
