/*
 * Frame-driven state machine: tick runs onUpdate, then applies any pending nextState through
 * onStateChange and resets stateTime; otherwise stateTime counts frames.
 */
package engine.base;

public abstract class GameState {
	
	
	public int state = 0;
	
	
	public int nextState = -1;
	
	public int stateTime;
	
	
 

	/** 
	 * 每帧更新
	 */
	public abstract void onUpdate();



	/**  
	 * 切换到新状态时调用
	 * @param state 新状态
	 * */
	public abstract void onStateChange(int state);
	

	public void tick(){
		onUpdate(); 
		if (nextState != -1) { //有待切换的状态
			int state = nextState;
			// nextState is cleared before the handler runs, so a handler that sets it queues a new
			// switch for a later tick.
			nextState = -1;

			onStateChange(state);
			this.state = state;
			stateTime = 0;

		} else {
			stateTime++;
		}
	}
	


}
