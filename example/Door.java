import java.util.regex.Pattern;

import org.jalmelia.fsm.Fsm;
import org.jalmelia.fsm.FsmAction;
import org.jalmelia.fsm.FsmException;
import org.jalmelia.fsm.FsmMatcherAction;
import org.jalmelia.fsm.FsmState;
import org.jalmelia.fsm.FsmTransition;
import org.jalmelia.fsm.event.FsmEvent;
import org.jalmelia.fsm.event.FsmListener;

/**
 * Example: a door that opens, closes, locks and unlocks.
 * <p>
 * Run after the build with {@code java -cp target/classes example/Door.java}
 */
public class Door {

	public static void main(String[] args) throws FsmException {
		FsmState closed = new FsmState("Closed");
		FsmState opened = new FsmState("Opened");
		FsmState locked = new FsmState("Locked");
		Fsm fsm = new Fsm(closed);
		closed.addTransitions(fsm,
				new FsmTransition(opened, new FsmAction("open", "Open")),
				new FsmTransition(locked, new FsmMatcherAction("lock", "Lock", Pattern.compile("lock( with .+)?"))));
		opened.addTransitions(fsm, new FsmTransition(closed, new FsmAction("close", "Close")));
		locked.addTransitions(fsm, new FsmTransition(closed, new FsmAction("unlock", "Unlock")));
		fsm.addListener(new FsmListener() {
			public void onChanged(FsmEvent event) {
				System.out.println("  event: " + event);
			}
		});
		// "lock" in Opened and "open" in Locked are handled by no transition
		String[] commands = { "open", "lock", "close", "lock with key", "open", "unlock" };
		for (String command : commands) {
			boolean taken = fsm.execute(command);
			System.out.println(command + " -> " + taken + ", now " + fsm.getCurrentState().getName());
		}
	}

}
