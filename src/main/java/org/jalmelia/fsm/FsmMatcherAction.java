package org.jalmelia.fsm;

import java.util.regex.Pattern;

/**
 * A {@code Fsm} {@link FsmAction} that accepts a Regular expression {@link Pattern}, 'matched' against {@code Fsm.execute(command)} 
 */
public class FsmMatcherAction extends FsmAction {

	Pattern pattern;
	
	public FsmMatcherAction(String action, Pattern pattern) {
		super(action);
		this.pattern = pattern;
	}
	
	public FsmMatcherAction(String action, String label, Pattern pattern) {
		super(action, label);
		this.pattern = pattern;
	}
	
	@Override
	public boolean handles(String command) {
		// The whole command must match. For example, "go.*" matches "go north" but not "let's go".
		// The name plays no part in matching.
		return pattern.matcher(command).matches();
	}

}
