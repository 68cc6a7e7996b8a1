/*
 * Builds a tabbed settings dialog that edits a JPageView directly. Each control's listener writes
 * the new value into the view's fields or setters and then asks the view to lay out again and
 * repaint, so there is no separate model and no apply step. The Characters tab sends the edited
 * text to the view. The Options tab toggles display flags, one of which is static on
 * SpreadCharacter. The PDF and PNG tabs set the page format, character size, margins and bitmap
 * size through JControl, a captioned slider paired with a text box. Switching to either export tab
 * makes the view recompute its scale.
 */
package alnodex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JConfigDialog extends JDialog{

	/**
	 * The single view that every listener in the dialog reads from and writes to.
	 */
	JPageView view;
	
	public JConfigDialog(JPageView view){
		super(view.window);
		this.view = view;
		this.addComponents();
		// The window's close button is ignored, so the dialog stays open until code hides it.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Packing happens after the tabs are added, so the dialog's size comes from their
		// preferred sizes.
		pack();
	}

	
	protected void addComponents() {

		JTabbedPane tabbed = new JTabbedPane();

		/* CHARACTERS TAB */
		
		JPanel charstab = new JPanel();
		charstab.setLayout(new BorderLayout(10,10)); // for insets
		// The text area starts with the view's current characters.
		final JTextArea chars = new JTextArea(view.getCharacters());
		chars.setLineWrap(true);
		chars.setWrapStyleWord(false);
		JScrollPane scroll = new JScrollPane(chars);
		JButton charsok = new JButton("Update");
		charsok.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				view.setCharacters(chars.getText());
				chars.setText(view.getCharacters()); // show the characters the view actually accepted
		}});
		JLabel info = new JLabel("<html>Copy and paste the characters you want to appear on the page:</html>");
		charstab.add(info,BorderLayout.NORTH);
		charstab.add(scroll,BorderLayout.CENTER);
		charstab.add(charsok,BorderLayout.SOUTH);
		
		/* OPTIONS TAB */

		JPanel optionstab = new JPanel();
		optionstab.setLayout(new BoxLayout(optionstab,BoxLayout.Y_AXIS));
		
		final JCheckBox showNumbers = new JCheckBox("Show character numbers");
		showNumbers.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				view.showNumbers(showNumbers.isSelected());
				view.repaint();
		}});
		// Setting the box after adding the listener does not fire actionPerformed, so the view is
		// not touched while the dialog is being built.
		showNumbers.setSelected(view.showNumbers);
		
		final JCheckBox grayFan = new JCheckBox("Paint fanned strokes in gray");
		grayFan.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				// This is a static flag, so the setting applies to every SpreadCharacter at once.
				SpreadCharacter.grayFan = grayFan.isSelected();
				view.repaint();
		}});	
		grayFan.setSelected(SpreadCharacter.grayFan);
		
		JCheckBox include = new JCheckBox("Include characters not in the database");
		include.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				view.showAbsentCharacters(include.isSelected());
				view.repaint();
		}});
		include.setSelected(view.showAbsentCharacters);
		
		optionstab.add(include);
		optionstab.add(showNumbers);
		optionstab.add(grayFan);
		
		/* PDF EXPORT TAB */
		
		JPanel pagetab = new JPanel();
		pagetab.setLayout(new BorderLayout(10,10)); // insets
		 /* paper panel */
		JPanel paperpanel = new JPanel();
		paperpanel.setLayout(new BorderLayout());
		final JComboBox<String> format = new JComboBox<String>(JPageView.PAGE_FORMATS);
		// The initial selection is made before the item listener exists, so it does not call
		// setPage.
		format.setSelectedItem(view.page);
		format.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				// Only the format changes here; the current orientation is passed back unchanged.
				view.setPage((String)format.getSelectedItem(),view.landscape);
				view.layoutCharacters();
				view.repaint();
		}});
		final JCheckBox orientation = new JCheckBox("Landscape");
		orientation.setSelected(view.landscape);
		orientation.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Only the orientation changes here; the current page format is passed back
				// unchanged.
				view.setPage(view.page,orientation.isSelected());
				view.layoutCharacters();
				view.repaint();
		}});
		paperpanel.add(format,BorderLayout.CENTER);
		paperpanel.add(orientation,BorderLayout.EAST);
		 /* sliders */
		JPanel sliderpanel = new JPanel();
		sliderpanel.setLayout(new BoxLayout(sliderpanel,BoxLayout.Y_AXIS));
		 // The slider works in hundredths of a point (div 100, labels 0 pt to 50 pt). The view's
		 // scale maps to it through 30 and 28.346457, the number of points in a centimetre. For
		 // example, a scale of 1 gives about 850 on the slider, shown as 8.5 pt.
		 JControl sizeSlider = new JControl(view,"Character Size",0,5000,1000,100," pt",
				 view.character_scale*30.0f*28.346457f,new ChangeListener(){
					public void stateChanged(ChangeEvent arg0) {
						int value = ((JSlider)arg0.getSource()).getValue();
						// A slider value below 300 (3 pt) is treated as 300 for the scale, but the
						// slider itself is not moved.
						if(value<300) value=300; // smallest allowed character size
						view.character_scale = (float)value/30.0f/28.346457f;
						view.layoutCharacters();
						view.repaint();
				}});
		 sliderpanel.add(sizeSlider);
		 // The slider is in hundredths of a centimetre (0 to 5 cm), and the view's margin is ten
		 // times that value. A label of 1 cm means a slider value of 100, so 1000 is passed to the
		 // setter. The vertical slider below works the same way.
		 JControl hMarginSlider = new JControl(view,"Horizontal Margins",0,500,100,100," cm",
				 view.page_hmargin/10.0f,new ChangeListener(){
					public void stateChanged(ChangeEvent arg0) {
						int value = ((JSlider)arg0.getSource()).getValue();
						view.setPageHorizontalMargin(value*10);
				}});
		 sliderpanel.add(hMarginSlider);
		 JControl vMarginSlider = new JControl(view,"Vertical Margins",0,500,100,100," cm",
				 view.page_vmargin/10.0f,new ChangeListener(){
					public void stateChanged(ChangeEvent arg0) {
						int value = ((JSlider)arg0.getSource()).getValue();
						view.setPageVerticalMargin(value*10);
				}});
		 sliderpanel.add(vMarginSlider);
		
		pagetab.add(paperpanel,BorderLayout.NORTH);
		pagetab.add(sliderpanel,BorderLayout.CENTER);
		JButton export = new JButton("Export PDF...");
		export.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				view.exportPDF();
		}});
		pagetab.add(export,BorderLayout.SOUTH);
				
		/* PNG EXPORT TAB */
		
		JPanel bitmaptab = new JPanel();
		bitmaptab.setLayout(new BorderLayout());
		JPanel bitmapsliderpanel = new JPanel();
		bitmapsliderpanel.setLayout(new BoxLayout(bitmapsliderpanel,BoxLayout.Y_AXIS));
		// Neither slider gets a listener in its constructor. Each listener is added afterwards,
		// because each one refers to the other slider.
		final JControl width = new JControl(view,"Bitmap Width",0,800,100,1,"",view.bitmap_width,null);
		final JControl height = new JControl(view,"Bitmap Height",0,180,20,1,"",view.bitmap_height,null);
		width.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent arg0) {
				int width2 = ((JSlider)arg0.getSource()).getValue();
				// The height follows the width through the SpreadCharacter aspect ratio, rounded
				// to whole pixels.
				int height2 = Math.round(width2*SpreadCharacter.HEIGHT/(float)SpreadCharacter.WIDTH);  
				// Heights under 4 are lifted to 4. Setting the width computed from that height
				// re-enters this listener, and the nested call stores the values, so this call
				// returns early.
				if(height2<4) {
					height2=4;
					width2=Math.round(height2*SpreadCharacter.WIDTH/(float)SpreadCharacter.HEIGHT);
					((JSlider)arg0.getSource()).setValue(width2); // raise width to the smallest allowed size
					return;
				}
				// This fires the height listener, which writes a width rounded from the new height
				// back into the width slider.
				height.slider.setValue(height2);    // reset height slider accordingly
				width2 = ((JSlider)arg0.getSource()).getValue(); // the height listener may have re-rounded it
				view.bitmap_width = width2;
				view.bitmap_height = height2;
				view.setPNGScale();
				view.repaint();
		}});
		height.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent arg0) {
				int height2 = ((JSlider)arg0.getSource()).getValue();
				int width2 = Math.round(height2*SpreadCharacter.WIDTH/(float)SpreadCharacter.HEIGHT);
				width.slider.setValue(width2); // reset width slider accordingly
		}});
		 JButton bitmapexport = new JButton("Export PNG...");
		 bitmapexport.addActionListener(new ActionListener(){
			 public void actionPerformed(ActionEvent arg0) {
				 JOptionPane.showMessageDialog(view,
						 "Sorry, export to individual PNG files\n"+
						 "is not implemented yet.\n"+
						 "Let me know if you need it or\n"+
						 "if you want to contribute.","Sorry",
						 JOptionPane.INFORMATION_MESSAGE);
		}});
		 bitmapsliderpanel.add(width);
		 bitmapsliderpanel.add(height);
		 JCheckBox transparent = new JCheckBox("Transparent");
		 
		 bitmaptab.add(transparent,BorderLayout.NORTH);
		 bitmaptab.add(bitmapsliderpanel,BorderLayout.CENTER);
		 bitmaptab.add(bitmapexport,BorderLayout.SOUTH);
		
		tabbed.addTab("Characters",charstab);
		tabbed.addTab("Options",optionstab);
		tabbed.addTab("PDF Export",pagetab);
		tabbed.addTab("PNG Export",bitmaptab);
		getContentPane().add(tabbed,BorderLayout.CENTER);
				
		/* Handle update of scale when selected */
		tabbed.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent arg0) {
				if(((JTabbedPane)arg0.getSource()).getSelectedComponent()==bitmaptab)
					view.setPNGScale();
		}});
		tabbed.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent arg0) {
				if(((JTabbedPane)arg0.getSource()).getSelectedComponent()==pagetab)
					view.setPageFitScale();
		}});
	}
		
	/**
	 * A labelled slider with a text box that mirrors its value. Slider values are integers in
	 * units of 1/div of the displayed unit. Typing in the box moves the slider, and moving the
	 * slider rewrites the box.
	 */
	static class JControl extends JPanel{
	
		final JSlider slider;
		final JTextField valuebox;
		final JPageView view; // Need this to temporarily view layout guides
				
		public JControl(JPageView view,String caption,int min,int max,int step,int div,String unit,float value, ChangeListener l){
			
			this.view = view;
			JLabel label = new JLabel(caption+": ");
			label.setHorizontalAlignment(JLabel.CENTER);
			label.setPreferredSize(new Dimension(140,label.getPreferredSize().height));
			// The box starts with the raw value divided by div. It is rewritten once the slider's
			// value is set below.
			valuebox = new JTextField(value/div+unit,7);
			valuebox.setMaximumSize(new Dimension(valuebox.getPreferredSize().width,valuebox.getPreferredSize().height));
			
			/* slider with a label at every step */
			slider = new JSlider(min,max);
			// Major ticks are spaced by max, so with min 0 they fall only at the two ends. Minor
			// ticks mark each step.
			slider.setMajorTickSpacing(max);
			slider.setMinorTickSpacing(step);
			Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
			Font font = new Font("Lucida Sans",Font.PLAIN,10);
			// The labels use integer division. For the size slider (0 to 5000, step 1000, div
			// 100), this gives the labels 0 pt, 10 pt, 20 pt, 30 pt, 40 pt and 50 pt.
			for(int i=min;i<=max;i+=step){
				JLabel lbl = new JLabel(i/div+unit);
				lbl.setFont(font);
				labels.put(i,lbl);
			}
			slider.setLabelTable(labels);
			slider.setSnapToTicks(false);
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);
			// The caller's listener is registered before the box updater.
			if(l!=null) slider.addChangeListener(l);
			slider.addChangeListener(new ChangeListener(){
				public void stateChanged(ChangeEvent event) {
				int value = ((JSlider)event.getSource()).getValue();
				float v = (float)value/div;
				// Whole numbers are shown without a decimal part. For example, 1000/100 shows as
				// "10 pt", while 1250/100 shows as "12.5 pt".
				if((int)v==v) valuebox.setText((int)v+unit);
				else valuebox.setText(v+unit);
			}});
			slider.addMouseListener(new MouseAdapter(){
				public void mousePressed(MouseEvent e) {
				view.showLayoutGuides=true;
				view.repaint();
			}
			public void mouseReleased(MouseEvent e) {
				view.showLayoutGuides=false;
				view.repaint();
			}});
			// The value is set after the listeners are attached, so the caller's listener and the
			// box updater run during construction whenever the rounded value differs from the
			// slider's starting midpoint. JSlider clamps out-of-range values to min..max.
			slider.setValue(Math.round(value));
			valuebox.addActionListener( new ActionListener(){
				public void actionPerformed(ActionEvent e) {
				String s = valuebox.getText();
				float v;
				try { v = toFloat(s); }
				catch(NumberFormatException ex) { return; } // no number: the slider keeps its value
				// The typed number is converted back to slider units. For example, "12.5 pt" with
				// div 100 becomes 1250.
				slider.setValue(Math.round(v*div));
			}});
			JPanel row = new JPanel();
			row.add(label);
			row.add(valuebox);
			setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
			add(row);
			add(slider);
			add(Box.createVerticalGlue());
			setBorder(new EmptyBorder(7,0,7,0));
		}
		
		/**
		 * Listeners added here are attached to the inner slider, so the event source is the
		 * JSlider that the dialog's listeners cast to.
		 */
		public void addChangeListener(ChangeListener l) {slider.addChangeListener(l);}
	}
	
	/**
	 * Parses the leading run of digits and dots and ignores trailing text such as a unit. For
	 * example, "3.5 cm" gives 3.5. Text that starts with anything else, including a minus sign,
	 * makes parseFloat throw NumberFormatException.
	 */
	static float toFloat(String s){
		int i=0; while(i<s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i)=='.')) i++;
		return Float.parseFloat(s.substring(0,i));
	}
	
}
