package com.cydavan.components;

import android.util.Log;

import com.cydavan.states.State;

import java.util.LinkedList;
import java.util.Queue;

public class StateManager {
	private Queue<State> _states = new LinkedList<State>();
	private Thread _thread;
	private boolean _isCancelled = false;
	
	public void addState(State s) {
		if (s != null) {
			if (_isCancelled == false) {
				_states.add(s);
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
							_states.remove();
							Log.d("DDI", "popping state");
							runCurrentState();
						}
					}
					
					if (_isCancelled) {
						while (_states.isEmpty() == false) {
							_states.remove();
						}
					}
					
					_thread = null;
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
