/*
 * Starts the application. It initialises stroke-order data, then builds a frame whose centre is a
 * scrollable JPageView loaded with a default character string. It then creates a JConfigDialog
 * bound to that same view and shows the dialog in front of the frame. Because the frame and the
 * dialog share one view, every change made in the dialog shows up in the frame.
 */
package alnodex;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import alnodex.zdt.StrokeOrderDataProvider;

public class JMain extends JFrame {

	final static int WIN_WIDTH = 800;
	final static int WIN_HEIGHT = 700;
	final static String TITLE = "My Demo";

	/**
	 * The initial character string given to the view. It can be replaced later through the
	 * dialog's Characters tab.
	 */
	String characters = "\u7684\u4e00\u662f\u4e0d\u4e86\u4eba\u6211\u5728\u6709\u4ed6\u8fd9\u4e2d\u5927\u6765\u4e0a\u56fd\u4e2a\u5230\u8bf4\u4eec\u4e3a\u5b50\u548c\u4f60\u5730\u51fa\u9053\u4e5f\u65f6\u5e74\u5f97\u5c31\u90a3\u8981\u4e0b\u4ee5\u751f\u4f1a\u81ea\u7740\u53bb\u4e4b\u8fc7\u5bb6\u5b66\u5bf9\u53ef\u5979\u91cc\u540e\u5c0f\u4e48\u5fc3\u591a\u5929\u800c\u80fd\u597d\u90fd\u7136\u6ca1\u65e5\u4e8e\u8d77\u8fd8\u53d1\u6210\u4e8b\u53ea\u4f5c\u5f53\u60f3\u770b\u6587\u65e0\u5f00\u624b\u5341\u7528\u4e3b\u884c\u65b9\u53c8\u5982\u524d\u6240\u672c\u89c1\u7ecf\u5934\u9762\u516c\u540c\u4e09\u5df2\u8001\u4ece\u52a8\u4e24\u957f\u77e5\u6c11\u6837\u73b0\u5206\u5c06\u5916\u4f46\u8eab\u4e9b\u4e0e\u9ad8\u610f\u8fdb\u628a\u6cd5\u6b64\u5b9e\u56de\u4e8c\u7406\u7f8e\u70b9\u6708\u660e\u5176\u79cd\u58f0\u5168\u5de5\u5df1\u8bdd\u513f\u8005\u5411\u60c5\u90e8\u6b63\u540d\u5b9a\u5973\u95ee\u529b\u673a\u7ed9\u7b49\u51e0\u5f88\u4e1a\u6700\u95f4\u65b0\u4ec0\u6253\u4fbf\u4f4d\u56e0\u91cd\u88ab\u8d70\u7535\u56db\u7b2c\u95e8\u76f8\u6b21\u4e1c\u653f\u6d77\u53e3\u4f7f\u6559\u897f\u518d\u5e73\u771f\u542c\u4e16\u6c14\u4fe1\u5317\u5c11\u5173\u5e76\u5185\u52a0\u5316\u7531\u5374\u4ee3\u519b\u4ea7\u5165\u5148\u5c71\u4e94\u592a\u6c34\u4e07\u5e02\u773c\u4f53\u522b\u5904\u603b\u624d\u573a\u5e08\u4e66\u6bd4\u4f4f\u5458\u4e5d\u7b11\u6027\u901a\u76ee\u534e\u62a5\u7acb\u9a6c\u547d\u5f20\u6d3b\u96be\u795e\u6570\u4ef6\u5b89\u8868\u539f\u8f66\u767d\u5e94\u8def\u671f\u53eb\u6b7b\u5e38\u63d0\u611f\u91d1\u4f55\u66f4\u53cd\u5408\u653e\u505a\u7cfb\u8ba1\u6216\u53f8\u5229\u53d7\u5149\u738b\u679c\u4eb2\u754c\u53ca\u4eca\u4eac\u52a1\u5236\u89e3\u5404\u4efb\u81f3\u6e05\u7269\u53f0\u8c61\u8bb0\u8fb9\u5171\u98ce\u6218\u5e72\u63a5\u5b83\u8bb8\u516b\u7279\u89c9\u671b\u76f4\u670d\u6bdb";
	JPageView pageview;
	JConfigDialog configdialog;
	
	
	public static void main(String[] args) {
		
		/* init data */
		StrokeOrderDataProvider.init();	
		
		/* create and display main window */
		JMain window = new JMain();
		window.setSize(WIN_WIDTH,WIN_HEIGHT);
		/* closing main window causes the app to quit. */
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The dialog is positioned before either window becomes visible.
		Utils.centerOnPrimaryScreen(window.configdialog,window);
		window.setVisible(true);
		
		/* display configuration dialog */
		window.configdialog.setVisible(true);
		// The dialog is shown after the frame, and toFront keeps it above the frame.
		window.configdialog.toFront();

	}
	
	public JMain()
	{
		super(TITLE);
		addComponents();
		// The order matters here: addComponents creates pageview, and the dialog's constructor
		// reads that view.
		configdialog = new JConfigDialog(pageview);
	}
	
	void addComponents() {
		
		Container container = getContentPane(); // main container

		/* create page view area */
		pageview = new JPageView(this);
		JScrollPane scrollpane = new JScrollPane(pageview);
		scrollpane.getViewport().setBackground(JPageView.BG_COLOR); // if view gets smaller than viewport
		// The view keeps a reference to its own scroll pane.
		pageview.scrollpane = scrollpane;
		// The characters are set before the scroll pane is added to the frame.
		pageview.setCharacters(characters);
		container.add(scrollpane,BorderLayout.CENTER);
		
		/* add other components... */
		container.add(new JLabel("You can edit fanned strokes below. Type 'H' for help."),BorderLayout.NORTH);
	}

}
