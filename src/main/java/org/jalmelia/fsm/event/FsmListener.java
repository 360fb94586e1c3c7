package org.jalmelia.fsm.event;

import org.jalmelia.fsm.FsmException;

/**
 * Listener for state changes in the {@code Fsm}
 * 
 * @see Fsm
 */
public interface FsmListener {
	
	/**
	 * Called after a state change of the {@code Fsm}.
	 * Throwing during a {@code Fsm#execute(action)} triggers a {@code Fsm#rollback()}
	 * 
	 * @param event An {@link FsmEvent}
	 * @throws FsmException
	 */
	public void onChanged(FsmEvent event) throws FsmException;
	
}
