/*
 * MIDlet entry point. The constructor keeps a static reference to itself and builds one
 * GameCanvas, which startApp puts on the Display. showCanvas returns to that canvas in full-screen
 * mode, and show puts any other Displayable in its place. As command listener it handles a log
 * Form: its back command returns to the canvas and its clear command empties the form.
 */
package engine.base;

import lib.Logger;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class MyMidlet extends MIDlet implements CommandListener {

	public static MyMidlet instance;

	public GameCanvas canvas;

	public Display display;

	
	public MyMidlet() {
		// This is assigned before the canvas is built, so instance is already set when
		// GameCanvas's constructor runs.
		instance = this;

		display = Display.getDisplay(this);

		canvas = new GameCanvas(this);
	}

	public void startApp() {

		Display.getDisplay(this).setCurrent(canvas);

	}
	public final void showCanvas() //显示主场景
	{
		Display.getDisplay(this).setCurrent(canvas);

		// Full-screen mode is turned on again each time the canvas comes back.
		canvas.setFullScreenMode(true);
	}

	public final void show(Displayable object) //显示子弹出组件
	{
		Display.getDisplay(this).setCurrent(object);
	}

	public void pauseApp() {
		 

	}

	public void destroyApp(boolean unconditional) {

	}

	private Form logForm;
	private Command backCommand;
	private Command clrCommand;

	public void commandAction(Command c, Displayable s) {
		Logger.log(" commandAction     "  + s);
		if (s == logForm) { 
			if (c == backCommand) {
				showCanvas();
			} else if (c == clrCommand) {
				if (logForm == null) {
					logForm = new Form("LOG", null);

					if (clrCommand == null)
						clrCommand = new Command("清除", Command.OK, 0);
					logForm.addCommand(clrCommand);

					if (backCommand == null)
						backCommand = new Command("返回", Command.BACK, 0);
					logForm.addCommand(backCommand);

					logForm.setCommandListener(MyMidlet.this);
				}

				// deleteAll removes every item from the form and leaves its commands attached.
				logForm.deleteAll();
			}
		}
	}
}
