/*
 * Runs queued State objects in order on one background thread, which starts when an add makes the
 * queue non-empty. The thread runs the head state, polls its whenDone until it returns true,
 * removes it and runs the next. Cancel ends the loop, drops queued states and refuses new adds
 * until reset.
 */
package com.cydavan.components;

import android.util.Log;

import com.cydavan.states.State;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.Queue;

public class StateManager {
	private Queue<State> _states = new ConcurrentLinkedQueue<State>();
	private Thread _thread;
	private boolean _isCancelled = false;
	
	public synchronized void addState(State s) {
		if (s != null) {
			if (_isCancelled == false) {
				_states.add(s);
				// Later adds rely on the already running loop to reach them.
				if (_states.size() == 1) {
					this.runStates();
				}
			}
		}
	}

	private void runCurrentState() {
		if (!_states.isEmpty() ) {
			State curState = _states.peek();
			curState.run();
		}
	}

	private void runStates() {
		if (_thread == null) {
			_thread = new Thread(new Runnable() {
				@Override
				public void run() {
					runCurrentState();
					while (_states.isEmpty() == false && _isCancelled == false) {
						State curState = _states.peek();
						if (curState.whenDone()) {
							// Emptying the queue and leaving the loop happen under the lock that
							// addState holds, so a state added meanwhile is never left unrun.
							synchronized (StateManager.this) {
								_states.remove();
								Log.d("DDI", "popping state");
								if (_states.isEmpty()) {
									break;
								}
							}
							runCurrentState();
						}
					}
					
					synchronized (StateManager.this) {
						if (_isCancelled) {
							while (_states.isEmpty() == false) {
								_states.remove();
							}
						}
						
						// Cleared under the lock, so a state added after the loop's last check
						// starts a fresh thread here instead of being stranded.
						_thread = null;
						if (_states.isEmpty() == false) {
							runStates();
						}
					}
				}
			});
			
			_thread.start();
		}
	}
	
	public void cancel() {
		_isCancelled = true;
	}
	
	public void reset() {
		_isCancelled = false;
	}
}
