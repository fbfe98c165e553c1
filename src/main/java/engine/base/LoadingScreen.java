/*
 * GameState that can draw a progress bar in place of its content. While showingLoading is set,
 * tick skips the state machine and only raises the shared static progress until it reaches
 * duration. paint draws the bar in that phase and paintContent otherwise. State switches go to
 * onEnter.
 */
package engine.base;

import javax.microedition.lcdui.Graphics;

public abstract class LoadingScreen extends GameState {
	
	
	/**
	 * Both values are copied from GameCanvas's static sizes when the screen is built.
	 */
	public int width=GameCanvas.screenWidth;
	public int height=GameCanvas.screenHeight;
	
	
	
	/** 读取进度*/
	public static int progress;
	
	 public static int duration=10;
	 
	 public static void reset(){
	 }
	 
	/**  是否在显示读取条*/
	private boolean showingLoading;
	/** 是否计数中*/
	private boolean counting;

	
	public abstract void onEnter(int lastState);
	
	
	/** 绘制内容*/ 
	public  abstract void paintContent(Graphics paramGraphics);

	
	public final void tick(){ 
		if(showingLoading){ 
			if(counting){
				progress++; 
			}
			if(progress>=duration){
				showingLoading=false;
				counting=false;
			}
		}else{ 
			super.tick();		
		}
	
	}
	
	public final void onStateChange(int state) {
		
		onEnter(state);
	}


	public final void paint(Graphics paramGraphics){
		
	 
		if(showingLoading){
			paintLoading(paramGraphics);
		}else{
			// state starts at 0, so this message shows only if a subclass sets state to -1.
			if(state==-1){
				System.out.println("  myscreen  尚未初始化  !!!!");
			}else{
				paintContent(paramGraphics); 
			}
		}
	}
	
 
 
	/**
	 * 绘制读取画面
	 * @param g
	 */
	protected void paintLoading(Graphics g) {
		 {
			g.setClip(0, 0, width, height);
			g.setColor(0x000000); 
			g.fillRect(0, 0, width, height); 
			g.setColor(0x00ff00);
			
			int  w=width/30;
			int w1=width-w-w;
			
			int h1=height/16;
			
			int y=(height>>1)-h1;
			// Example: with width 240, w=8 and w1=224, duration 10 and progress 4 give a fill of
			// 224*5/10=112 pixels.
			int ww=w1*(progress+1)/duration;
			g.drawRect(w, y, w1, h1);
			g.fillRect( w, y,ww, h1);
		}
	}
	

}
