package org.jalmelia.fsm;

/**
 * Named action that triggers a {@link FsmTransition}
 */
public class FsmAction {

	protected String name;
	protected String label;
	
	public FsmAction(String name) {
		// The label defaults to the name.
		this(name, name);
	}
	
	public FsmAction(String name, String label) {
		this.name = name;
		this.label = label;
	}
	
	public String getName() {
		return name;
	}
	
	public String getLabel() {
		return label;
	}

	public boolean handles(String command) {
		// Matching is exact and case-sensitive. A null command returns false.
		return name.equals(command);
	}

	/**
	 * Execute action
	 * <p>
	 * If it returns false, action execution will be aborted
	 * 
	 * @param params
	 * @throws FsmException
	 */
	public boolean execute(Object... params) throws FsmException {
		// The base action always succeeds; subclasses override this to run work or veto.
		return true;
	}
	
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer("Action: ");
		s.append(label != null && !label.isEmpty() ? label : name);
		return s.toString();
	}
	
}
