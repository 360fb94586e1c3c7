/*
 * Tests that drive the state-machine library the way a caller does: build states and transitions,
 * call execute, setCurrentState or rollback, then assert the returned values, the current and
 * previous states, and the order of calls. Hooked states and Logged actions append to the shared
 * log, and the listener field appends to events. Because of this, each test can check which hooks
 * and actions ran, and in what sequence. JUnit 4 makes a new instance for each test method, so
 * both lists start empty every time.
 */
package org.jalmelia.fsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.jalmelia.fsm.event.FsmEvent;
import org.jalmelia.fsm.event.FsmListener;
import org.junit.Test;

/**
 * One test a job of the library, driven as a caller drives it, then the rules the jobs rest on
 */
public class FsmTest {

	/** Hooks and actions run, in order */
	final List<String> log = new ArrayList<String>();
	/**
	 * Filled only in tests that register the listener field; other listeners are inline.
	 */
	final List<FsmEvent> events = new ArrayList<FsmEvent>();
	final FsmListener listener = new FsmListener() {
		public void onChanged(FsmEvent event) {
			events.add(event);
		}
	};

	/** A state whose hooks are logged and answer as set */
	class Hooked extends FsmState {
		/**
		 * Returned by the hooks below; tests set one to false to make the state refuse to be
		 * entered or left.
		 */
		boolean enters = true;
		boolean leaves = true;

		Hooked(String name) {
			super(name);
		}

		@Override
		public boolean enter(Object... params) {
			// Logging comes before the answer, so a refusing hook still shows in the log.
			log.add("enter " + name);
			return enters;
		}

		@Override
		public boolean leave(Object... params) {
			log.add("leave " + name);
			return leaves;
		}
	}

	/** An action that is logged and answers as given */
	class Logged extends FsmAction {
		/**
		 * Fixed at construction; false makes the transition try its next action.
		 */
		final boolean result;

		Logged(String name, boolean result) {
			super(name);
			this.result = result;
		}

		@Override
		public boolean execute(Object... params) {
			// Logged before answering, so an action that declines still appears in the log.
			log.add("run " + name);
			return result;
		}
	}

	@Test
	public void definesStatesTransitionsAndActions() {
		Fsm fsm = new Fsm();
		FsmState a = new FsmState("A");
		FsmTransition t1 = new FsmTransition(new FsmState("B"), new FsmAction("go"));
		FsmTransition t2 = new FsmTransition(new FsmAction("stop"));
		// Both addTransitions forms return the transition passed in. setTransitions then replaces
		// the whole list, so only t1 is left.
		assertSame(t1, fsm.addTransitions(a, t1));
		assertSame(t2, a.addTransitions(fsm, t2));
		assertEquals(Arrays.asList(t1, t2), new ArrayList<FsmTransition>(fsm.getTransitions(a)));
		// A transition built without a target state gets an FsmFinalState as its next state.
		assertTrue(t2.getNextState() instanceof FsmFinalState);
		assertSame(t2, fsm.setTransitions(a, t2));
		assertSame(t1, a.setTransitions(fsm, t1));
		assertEquals(Arrays.asList(t1), new ArrayList<FsmTransition>(a.getTransitions(fsm)));
		FsmAction jump = new FsmAction("jump");
		t1.addActions(jump);
		// handles returns the matching action or null, and after setActions only jump remains.
		assertEquals("go", t1.handles("go").getName());
		assertSame(jump, t1.handles("jump"));
		t1.setActions(jump);
		assertNull(t1.handles("go"));
	}

	@Test
	public void executeTakesTheFirstHandlingTransition() throws FsmException {
		Hooked a = new Hooked("A");
		Hooked b = new Hooked("B");
		Fsm fsm = new Fsm(a);
		// Both transitions handle "go", but only the first runs. The log shows its action, then
		// leave A, then enter B.
		a.addTransitions(fsm, new FsmTransition(b, new Logged("go", true)),
				new FsmTransition(new FsmState("C"), new FsmAction("go")));
		assertTrue(fsm.execute("go", 42));
		assertSame(b, fsm.getCurrentState());
		assertSame(a, fsm.getPreviousState());
		assertEquals(Arrays.asList("run go", "leave A", "enter B"), log);
	}

	@Test
	public void targetStateEnterDecidesTheMove() throws FsmException {
		Hooked opened = new Hooked("Opened");
		Hooked closed = new Hooked("Closed");
		Hooked locked = new Hooked("Locked");
		// Locked refuses entry, so the move Closed to Locked fails after Closed has already been
		// left.
		locked.enters = false;
		Fsm fsm = new Fsm(opened);
		opened.addTransitions(fsm, new FsmTransition(closed, new FsmAction("close")));
		closed.addTransitions(fsm, new FsmTransition(locked, new FsmAction("lock")));
		assertTrue(fsm.execute("close"));
		assertFalse(fsm.execute("lock", 42));
		assertSame(closed, fsm.getCurrentState());
		assertSame(opened, fsm.getPreviousState());
		// The failed move leaves no history entry, and the previous state is still Opened from the
		// first move.
		assertTrue(fsm.getPreviousStates().isEmpty());
		// The last enter is the rollback's, back into Closed
		assertEquals(Arrays.asList("leave Opened", "enter Closed", "leave Closed", "enter Locked", "enter Closed"), log);
	}

	@Test
	public void executeReturnsFalseWhenNothingHandlesOrAHookRefuses() throws FsmException {
		Hooked a = new Hooked("A");
		Fsm fsm = new Fsm(a);
		a.addTransitions(fsm, new FsmTransition(new FsmState("B"), new Logged("veto", false)),
				new FsmTransition(new FsmState("C"), new FsmAction("go")));
		// Three ways to get false. Here no transition handles the command, so nothing is logged.
		assertFalse(fsm.execute("unknown"));
		// The action answers false, so A is never left and only "run veto" is logged.
		assertFalse(fsm.execute("veto"));
		a.leaves = false;
		// A refuses to leave, so "leave A" is logged but C is never entered.
		assertFalse(fsm.execute("go"));
		assertSame(a, fsm.getCurrentState());
		assertNull(fsm.getPreviousState());
		assertEquals(Arrays.asList("run veto", "leave A"), log);
	}

	@Test
	public void transitionRunsItsActionsUntilOneReturnsTrue() throws FsmException {
		// Calling execute on the transition directly runs the actions in order and stops at b, so
		// c never runs.
		FsmTransition t = new FsmTransition(new Logged("a", false), new Logged("b", true), new Logged("c", true));
		assertTrue(t.execute("any"));
		assertEquals(Arrays.asList("run a", "run b"), log);
		assertFalse(new FsmTransition(new Logged("d", false)).execute("any"));
	}

	@Test
	public void matcherActionMatchesTheWholeCommand() throws FsmException {
		FsmState a = new FsmState("A");
		FsmState b = new FsmState("B");
		Fsm fsm = new Fsm(a);
		a.addTransitions(fsm, new FsmTransition(b, new FsmMatcherAction("go", Pattern.compile("go .+"))));
		// The pattern must match the whole command. "let's go north" contains a match but fails.
		// "go" fails because .+ needs at least one character after the space.
		assertFalse(fsm.execute("let's go north"));
		assertFalse(fsm.execute("go"));
		assertTrue(fsm.execute("go north"));
		assertSame(b, fsm.getCurrentState());
	}

	@Test
	public void setCurrentStateMovesOnlyToAnotherState() throws FsmException {
		FsmState a = new FsmState("A");
		FsmState b = new FsmState("B");
		Fsm fsm = new Fsm(a);
		fsm.addListener(listener);
		assertSame(b, fsm.setCurrentState(b));
		// Setting the current state again, or null, returns the current state without moving or
		// firing an event. That is why only one SET event is counted.
		assertSame(b, fsm.setCurrentState(b));
		assertSame(b, fsm.setCurrentState(null));
		assertSame(a, fsm.getPreviousState());
		assertTrue(fsm.getPreviousStates().isEmpty());
		assertEquals(1, events.size());
		assertEquals(FsmEvent.SET, events.get(0).getType());
		assertEquals("Set: A => B", events.get(0).toString());
	}

	@Test
	public void rollbackReturnsToThePreviousState() throws FsmException {
		Hooked a = new Hooked("A");
		FsmState b = new FsmState("B");
		Fsm fsm = new Fsm(a);
		fsm.addListener(listener);
		// With no previous state, rollback returns the current state and fires nothing.
		assertSame(a, fsm.rollback());
		assertTrue(events.isEmpty());
		fsm.setCurrentState(b);
		a.enters = false;
		try {
			// When the restored state refuses to enter, an FsmException is thrown and current and
			// previous stay as they were.
			fsm.rollback();
			fail("restored state refused to enter");
		} catch (FsmException e) {
			assertSame(b, fsm.getCurrentState());
			assertSame(a, fsm.getPreviousState());
		}
		a.enters = true;
		assertSame(a, fsm.rollback("p"));
		assertNull(fsm.getPreviousState());
		// Index 1, because events[0] is the SET fired by setCurrentState.
		FsmEvent e = events.get(1);
		assertEquals(FsmEvent.ROLLBACK, e.getType());
		assertSame(a, e.getCurrentState());
		assertArrayEquals(new Object[] { "p" }, e.getParams());
	}

	@Test
	public void listenersHearEachTransition() throws FsmException {
		FsmState closed = new FsmState("Closed");
		FsmState opened = new FsmState("Opened");
		FsmAction open = new FsmAction("open", "Open");
		FsmTransition t = new FsmTransition(opened, open);
		Fsm fsm = new Fsm(closed);
		closed.addTransitions(fsm, t);
		opened.addTransitions(fsm, new FsmTransition(closed, new FsmAction("close")));
		assertTrue(fsm.addListener(listener));
		// Adding the same listener twice returns false, so the event is delivered once.
		assertFalse(fsm.addListener(listener));
		assertTrue(fsm.execute("open", 42));
		FsmEvent e = events.get(0);
		assertEquals(FsmEvent.TRANSITION, e.getType());
		assertSame(fsm, e.getSource());
		assertSame(closed, e.getPreviousState());
		assertSame(opened, e.getCurrentState());
		assertSame(open, e.getAction());
		assertSame(t, e.getTransition());
		assertArrayEquals(new Object[] { 42 }, e.getParams());
		// The label in toString is the action's second constructor argument, "Open", not its name
		// "open".
		assertEquals("Transition[Open]: Closed => Opened", e.toString());
		assertTrue(fsm.removeListener(listener));
		// After removal the move still happens, but no second event is recorded.
		assertTrue(fsm.execute("close"));
		assertEquals(1, events.size());
	}

	@Test
	public void aThrowingListenerUndoesTheMove() {
		FsmState a = new FsmState("A");
		Fsm fsm = new Fsm(a);
		a.addTransitions(fsm, new FsmTransition(new FsmState("B"), new FsmAction("go")));
		fsm.addListener(new FsmListener() {
			public void onChanged(FsmEvent event) throws FsmException {
				if (event.getType() == FsmEvent.TRANSITION) {
					// Only TRANSITION events throw. The exception escapes from execute, and the
					// machine stays in A with no previous state.
					throw new FsmException("refused");
				}
			}
		});
		try {
			fsm.execute("go");
			fail("listener threw");
		} catch (FsmException e) {
			assertEquals("refused", e.getMessage());
		}
		assertSame(a, fsm.getCurrentState());
		assertNull(fsm.getPreviousState());
	}

	@Test
	public void looksUpStatesTransitionsAndHistory() throws FsmException {
		FsmState a = new FsmState("A");
		FsmState b = new FsmState("B");
		Fsm fsm = new Fsm(a);
		FsmTransition ab = new FsmTransition(b, new FsmAction("go"));
		FsmTransition bc = new FsmTransition(new FsmState("C"), new FsmAction("go"), new FsmAction("jump"));
		fsm.addTransitions(a, ab);
		fsm.addTransitions(b, bc);
		// Unknown names are skipped. getStates() holds only the states given transitions, so C,
		// which is only a target, is absent.
		assertEquals(Arrays.asList(b), fsm.getStates("X", "B"));
		assertEquals(new HashSet<FsmState>(Arrays.asList(a, b)), new HashSet<FsmState>(fsm.getStates()));
		assertSame(a, fsm.getState("A"));
		assertNull(fsm.getState("X"));
		assertSame(bc, fsm.getTransition(b, "jump"));
		assertNull(fsm.getTransition(a, "jump"));
		// Both transitions handle "go", from different states, so both are found.
		assertEquals(new HashSet<FsmTransition>(Arrays.asList(ab, bc)), new HashSet<FsmTransition>(fsm.getTransitions("go")));
		assertTrue(fsm.getPreviousStates().isEmpty());
		// A to B, then B to C. The previous state becomes B, and the history holds only the state
		// before it, A.
		fsm.execute("go");
		fsm.execute("go");
		assertSame(b, fsm.getPreviousState());
		assertEquals(Arrays.asList(a), fsm.getPreviousStates());
	}

	@Test
	public void finalStatesAllowNoTransitions() throws FsmException {
		Fsm fsm = new Fsm();
		// A machine built without a state starts in a final state, where execute finds nothing and
		// returns false.
		FsmState end = fsm.getCurrentState();
		assertTrue(end instanceof FsmFinalState);
		assertFalse(fsm.execute("go"));
		FsmTransition t = new FsmTransition(new FsmState("A"), new FsmAction("go"));
		try {
			// A final state rejects transitions added through itself.
			end.addTransitions(fsm, t);
			fail("added to a final state");
		} catch (UnsupportedOperationException e) {
		}
		// Adding through the machine is accepted. Executing then throws, and the machine stays in
		// the final state.
		fsm.addTransitions(end, t);
		try {
			fsm.execute("go");
			fail("left a final state");
		} catch (UnsupportedOperationException e) {
		}
		assertSame(end, fsm.getCurrentState());
	}

}
