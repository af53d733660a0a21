/*
 * A Swing tool that lets the user pick a font family, size, bold and italic, and previews the
 * printable ASCII characters in that font. On demand it renders each character onto a 1-bit canvas
 * and prints C++ source to standard output. Every control listener rebuilds the preview font
 * through getSelectedFont, and onGenerate reads the same controls. The output holds a byte array
 * with a width byte and packed glyph bits per character, a Font initializer listing each
 * character's offset into that array, and an ASCII picture of each glyph.
 */
package com.ixnorel.common.lib.tools;

import com.ixnorel.common.lib.IxnorelLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FontToByteArrayConverter extends JFrame {

	/**
	 * The 95 printable ASCII characters from space to tilde in code order; onGenerate emits glyphs
	 * and offsets in this order, so a character's entry sits at its position in this string.
	 */
	String mStrCharList = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"; 
	private JSpinner mSpinnerSize;
	private JComboBox mComboFont;
	private JLabel mLabelExample;
	private JCheckBox mCheckBold;
	private JCheckBox mCheckItalic;

	
	public FontToByteArrayConverter() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		initComponents();
		pack();
		setVisible(true);
		// The label gets the selected font only once the frame is shown; until then it uses its
		// default font.
		mLabelExample.setFont(getSelectedFont());
	}
	
	/**
	 * Launch the application.
	 */
	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				IxnorelLookAndFeel.setAsCurrent();
				new FontToByteArrayConverter();
			}
		});
	}

	
	public void initComponents() {
		final JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		final GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0, 0, 0, 500};
		gbl_panel.rowHeights = new int[]{32, 32, 32, 32, 0, 0, 0};
		gbl_panel.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);

		final JLabel lblWidth = new JLabel("Size:");
		final GridBagConstraints gbc_lblWidth = new GridBagConstraints();
		gbc_lblWidth.anchor = GridBagConstraints.WEST;
		gbc_lblWidth.insets = new Insets(0, 0, 5, 5);
		gbc_lblWidth.gridx = 0;
		gbc_lblWidth.gridy = 0;
		panel.add(lblWidth, gbc_lblWidth);
		mSpinnerSize = new JSpinner();
		// Starts at 8, steps by 1, and has no minimum or maximum.
		mSpinnerSize.setModel(new SpinnerNumberModel(new Integer(8), null, null, new Integer(1)));
		final GridBagConstraints gbc_SpinnerSize = new GridBagConstraints();
		gbc_SpinnerSize.gridwidth = 4;
		gbc_SpinnerSize.fill = GridBagConstraints.HORIZONTAL;
		gbc_SpinnerSize.insets = new Insets(0, 0, 5, 0);
		gbc_SpinnerSize.gridx = 1;
		gbc_SpinnerSize.gridy = 0;
		panel.add(mSpinnerSize, gbc_SpinnerSize);

		mSpinnerSize.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				onSpinnerSizeChanged();
			}
		});
		
		final JLabel lblFont = new JLabel("Font:");
		final GridBagConstraints gbc_lblFont = new GridBagConstraints();
		gbc_lblFont.anchor = GridBagConstraints.WEST;
		gbc_lblFont.insets = new Insets(0, 0, 5, 5);
		gbc_lblFont.gridx = 0;
		gbc_lblFont.gridy = 1;
		panel.add(lblFont, gbc_lblFont);
		
		// Every installed font family goes into the combo, and the first one becomes the initial
		// selection that getSelectedFont reads in the constructor.
		final GraphicsEnvironment gEnv = GraphicsEnvironment
    			.getLocalGraphicsEnvironment();
    	final String envfonts[] = gEnv.getAvailableFontFamilyNames();
    	final Vector vector = new Vector();
    	for (int i = 0;i<envfonts.length; i++) vector.add(envfonts[i]);
		mComboFont = new JComboBox(vector);
		mComboFont.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				onComboBoxAction();
			}
		});
		final GridBagConstraints gbc_ComboFont = new GridBagConstraints();
		gbc_ComboFont.gridwidth = 4;
		gbc_ComboFont.insets = new Insets(0, 0, 5, 0);
		gbc_ComboFont.fill = GridBagConstraints.HORIZONTAL;
		gbc_ComboFont.gridx = 1;
		gbc_ComboFont.gridy = 1;
		panel.add(mComboFont, gbc_ComboFont);

		mCheckBold = new JCheckBox("Bold");
		mCheckBold.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				onCheckBoldAction();
			}
		});
		final GridBagConstraints gbc_CheckBold = new GridBagConstraints();
		gbc_CheckBold.insets = new Insets(0, 0, 5, 5);
		gbc_CheckBold.gridx = 1;
		gbc_CheckBold.gridy = 2;
		panel.add(mCheckBold, gbc_CheckBold);
	
		mCheckItalic = new JCheckBox("Italic");
		mCheckItalic.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				onCheckItalicAction();
			}
		});
		final GridBagConstraints gbc_CheckItalic = new GridBagConstraints();
		gbc_CheckItalic.insets = new Insets(0, 0, 5, 5);
		gbc_CheckItalic.gridx = 2;
		gbc_CheckItalic.gridy = 2;
		panel.add(mCheckItalic, gbc_CheckItalic);
		
		mLabelExample = new JLabel(mStrCharList);
		final GridBagConstraints gbc_mLabelExample = new GridBagConstraints();
		gbc_mLabelExample.gridwidth = 5;
		gbc_mLabelExample.insets = new Insets(0, 0, 5, 0);
		gbc_mLabelExample.gridx = 0;
		gbc_mLabelExample.gridy = 3;
		panel.add(mLabelExample, gbc_mLabelExample);
		
		final JButton btnGenerate = new JButton("Generate C code");
		btnGenerate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				onGenerate();
			}
		});
		final GridBagConstraints gbc_btnGenerate = new GridBagConstraints();
		gbc_btnGenerate.insets = new Insets(0, 0, 5, 0);
		gbc_btnGenerate.gridwidth = 9;
		gbc_btnGenerate.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnGenerate.gridx = 0;
		gbc_btnGenerate.gridy = 4;
		panel.add(btnGenerate, gbc_btnGenerate);
	}
	/**
	 * All four handlers do the same thing: rebuild the font from every control and apply it to the
	 * preview label.
	 */
	public void onCheckItalicAction() {
		mLabelExample.setFont(getSelectedFont());
	}
	
	public void onCheckBoldAction() {
		mLabelExample.setFont(getSelectedFont());
	}
	
	public void onSpinnerSizeChanged() {
		mLabelExample.setFont(getSelectedFont());
	}
	
	public void onComboBoxAction() {
		mLabelExample.setFont(getSelectedFont());

	}
	
	private Font getSelectedFont(){
		final int size = ((Number)mSpinnerSize.getValue()).intValue();
		// Bold adds 1 and italic adds 2, the values of Font.BOLD and Font.ITALIC, so both gives 3
		// and neither gives Font.PLAIN, 0.
		int style = 0;
		if (mCheckBold.isSelected()) style++;
		if (mCheckItalic.isSelected()) style+=2;
		return new Font(mComboFont.getSelectedItem().toString(),style,size);
	}
	
	public void onGenerate() {
        // Two-entry palette: index 0 white, index 1 black
        byte[] r = new byte[2];
        r[0] = (byte) 0xFF;
        byte[] g = r;
        byte[] b = r;
        final IndexColorModel jColorMap = new IndexColorModel(1, 2, r, g, b);
		final Font font = getSelectedFont();
		
		// This builds the C identifiers; for example, family "My Font" at size 12 with bold gives
		// FONT_MY_FONT_12_bold and the array bitsMY_FONT_12_bold.
		String fontName = font.getName();
		fontName = fontName.toUpperCase();
		fontName = fontName.replaceAll(" ", "_");
		fontName+="_"+font.getSize();
		if (mCheckBold.isSelected()) fontName += "_bold";
		if (mCheckItalic.isSelected()) fontName += "_italic";
		final String fontBitsName = "bits"+fontName;
		
		// Glyphs are drawn one at a time on a 256 by 256 canvas, so parts of larger glyphs fall
		// outside it.
		final BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_BYTE_BINARY ,jColorMap);
		final Graphics2D g2d = (Graphics2D)image.getGraphics();
		
		g2d.setFont(font);
		final FontMetrics metrics = g2d.getFontMetrics();
		// Every glyph uses the same row count, the full line height from the metrics, while the
		// width varies per character.
		final int height =  metrics.getHeight();
		String bitfield = "const uint8_t "+fontBitsName+"[] = {\n";
		String objectDefinition = "const Font Resources::FONT_"+fontName+" = (Font){\n    "+height+",// Height\n{// offset\n    ";
		String charBitmapsInAscii="";
		int offset = 0;
		for (int index = 0 ; index<mStrCharList.length();index++){
			final char c = mStrCharList.charAt(index);
			final int width = metrics.charWidth(c);
			// Bytes of packed bits, rounded up; for example, width 5 and height 10 give 50 bits,
			// and (50+7)/8 = 7 bytes.
			final int byteSize= (width*height+7)/8;
			// clearRect fills the canvas with the background colour and drawString uses the
			// current colour; placing the baseline at the ascent puts the top of the line at row
			// 0.
			g2d.clearRect(0, 0, 256, 256);
			g2d.drawString(String.format("%c", c), 0, metrics.getAscent());

			// Each character's entry starts with its width byte, which the bits follow.
			bitfield += String.format("0x%02X",width);
			charBitmapsInAscii +="//  "+c+String.format(" 0x%02X",(int)c);
			int y,x;
			int bitCounter = 0;
			int aByte = 0;
			for(y = 0 ; y < height; y++){
				charBitmapsInAscii +="\n//  ";
				for(x =0; x < width ; x++){
					// Outside the canvas the pixel is read as black, a clear bit.
					final int rgb= ((x < 256) && (y < 256)) ? image.getRGB(x, y) : 0xFF000000;
				 
					// 0xFFFFFFFE is the int -2, so black (0xFF000000) stays a clear bit and only
					// white sets one, the opposite polarity of BmpToByteArrayConverter.
					if(rgb < 0xFFFFFFFE){
						charBitmapsInAscii +="-";
					}else{
						// Bits are packed most significant first and continue across rows without
						// per-row padding.
						aByte+=(0x80 >> bitCounter);

						charBitmapsInAscii +="X";
					}
					bitCounter++;
					if (bitCounter==8){
						bitfield += String.format(", 0x%02X",aByte);
						bitCounter = 0;
						aByte = 0;
					}
				}
			}
			charBitmapsInAscii +="\n\n";
			// A trailing partial byte is emitted with zero low bits, so each glyph takes exactly
			// byteSize bytes; a zero-width glyph emits none.
			if (bitCounter!=0){
				bitfield += String.format(", 0x%02X",aByte);
			}
			// A comma goes between entries only, never after the last character.
			if (index+1<mStrCharList.length()) bitfield +=",";
			bitfield += " // char: " + c+" - offset:"+offset+" - width:"+width+" -  height:"+height+"\r\n";
			
			// Offsets print as four hex digits, with a new line before entries 8, 16 and so on.
			if (index>0){
				if ((index % 8)==0){
					objectDefinition +=String.format(",\n    0x%04X",offset);
				}else{
					objectDefinition +=String.format(", 0x%04X",offset);
				}
			}else{
				objectDefinition +=String.format("0x%04X",offset);
			}
			// Each offset skips the width byte plus the glyph bits; with the 7-byte glyph above,
			// offset grows by 8.
			offset += byteSize+1;
		}
		bitfield+="};\n\n";
		objectDefinition+="\n},\n    "+fontBitsName+"//bitfield\n};\n\n";
		// After the loop, offset equals the total size of the byte array.
		String file  = "#include \"Resources.hpp\"\n\n//Bitfield size="+offset+"bytes\n\n";
		file += bitfield+objectDefinition;
		file+=charBitmapsInAscii;
		System.out.println(file);
		// The graphics context is released only after every character has been drawn.
		g2d.dispose();

	}
}
