/*
 * A small Swing tool that loads a PNG chosen by the user and redraws it into either an 8-bit gray
 * image or a 1-bit two-colour image. It shows the result in the window and, in monochrome mode,
 * prints the pixels to standard output as a C-style byte list with an ASCII preview. The Open
 * button drives everything through onBtnOpen, which stores the converted image in mImage. The
 * drawing panel paints mImage whenever the frame repaints. The Monochrome checkbox is read at
 * conversion time, so it must be set before pressing Open.
 */
package com.ixnorel.common.lib.tools;

import com.ixnorel.common.lib.FileChooser;
import com.ixnorel.common.lib.IxnorelLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BmpToByteArrayConverter extends JFrame {

    /**
     * Preferences node named after this class, handed to FileChooser together with the key
     * "KEY_LAST_PATH". It is assigned after initComponents, and that order holds because main
     * builds the frame on the event dispatch thread, so no button click is handled before the
     * constructor returns.
     */
    private final Preferences mPrefs;

    private JPanel mPanelDraw;


    /* Current open image */
    BufferedImage mImage = null;
	/**
	 * Read twice in onBtnOpen: once to pick the image type, and again to decide whether to print
	 * the byte list.
	 */
	private JCheckBox mCheckMonochrome;
    
    
    /**
     * Create the frame.
     */
    public BmpToByteArrayConverter() {
        
        // initComponents already makes the frame visible; the pack call afterwards sizes the frame
        // to this preferred 400 by 400.
        setPreferredSize(new Dimension(400, 400));
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        initComponents();
        pack();
        mPrefs = Preferences.userRoot().node(getClass().getName());
    }

    
    public void onBtnOpen(){
        
        
        // Two-entry palette: index 0 white, index 1 black
        byte[] r = new byte[2];
        // g and b share the r array, so setting r[0] alone gives the white entry, while r[1] keeps
        // its default 0 for black.
        r[0] = (byte) 0xFF;
        byte[] g = r;
        byte[] b = r;
        // Bit depth 1 with 2 entries, matching the TYPE_BYTE_BINARY image built below.
        final IndexColorModel jColorMap = new IndexColorModel(1, 2, r, g, b);

        
        File selectedFile = FileChooser.openFile(this, mPrefs, "KEY_LAST_PATH", "PNG file", "png");
        
        // On a cancelled dialog nothing changes, and mImage keeps the previous image.
        if (selectedFile==null) return;
        BufferedImage im;
        try {
            final BufferedImage original = ImageIO.read(selectedFile);
            // ImageIO.read returns null when no reader accepts the file; turning that into an
            // IOException routes it to the same catch block, and mImage stays unchanged.
            if (original == null) throw new IOException("Not a readable image: " + selectedFile);
            int w = original.getWidth();
            int h = original.getHeight();
            if (mCheckMonochrome.isSelected()){
                im = new BufferedImage(w, h,BufferedImage.TYPE_BYTE_BINARY ,jColorMap);
            }else{
                im = new BufferedImage(w, h,BufferedImage.TYPE_BYTE_GRAY);
            }
            final Graphics2D g2d = (Graphics2D)im.getGraphics();
            // drawImage reduces each source pixel to the target type: gray levels, or in
            // monochrome mode one of the two palette colours.
            g2d.drawImage(original, 0, 0, null);
            g2d.dispose();
            new File(selectedFile.getPath().substring(0, selectedFile.getPath().lastIndexOf("."))+"_new.gif");
            // Stored before the byte dump so the panel shows the converted image even when no list
            // is printed.
            mImage = im;
            
            if (mCheckMonochrome.isSelected()){
                // bitCount counts bits in the current byte and byteCount the bytes emitted; bits
                // run across row ends with no per-row padding.
                int bitCount = 0;
                int byteCount = 0;
                // Width and height use %02X, so values above 255 print more than two hex digits.
                String strByteArray =String.format( "    0x%02X,//Width\n    0x%02X,//Height\n{//bitfield\n    "
                        , w
                        , h
                        );
                String infoZoom = "";
                int aByte=0;
                for(int y = 0 ; y < h; y++){
                    infoZoom +="\n//  ";
                    for(int x =0; x < w ; x++){
                        int rgb= im.getRGB(x, y);
                     
                        // 0xFFFFFFFE is the int -2 and palette pixels come back opaque, so only
                        // white (0xFFFFFFFF, i.e. -1) passes and stays a clear bit, while black
                        // sets the bit.
                        if(rgb > 0xFFFFFFFE){
                            infoZoom +="-";
                        }else{
                            // Most significant bit first: the first pixel of a byte adds 128 and
                            // the eighth adds 1.
                            aByte+=128 >>bitCount;
        
                            infoZoom +="X";
                        }
                        bitCount++;
                        if (bitCount==8){
                            if (bitCount<=w*h){
                                strByteArray += String.format("0x%02X, ",aByte);
                            }else{
                                strByteArray += String.format("0x%02X", aByte);
                            }
                            bitCount = 0;
                            aByte = 0;
                            byteCount ++;
                            // A line break follows every 16 bytes.
                            if (byteCount%16==0) strByteArray += "\n    ";
                        }
                    }
                }
                // Leftover bits form a final byte padded with zero low bits; for example, a 3 by 3
                // image gives 9 bits, which is one full byte plus one byte holding only the top
                // bit, 2 bytes in total.
                if (bitCount!=0){
                    strByteArray += String.format("0x%02X", aByte);
                    byteCount ++;
                }
                strByteArray += "\n};\n\n//"+byteCount+" bytes";
                
                // The ASCII preview ('X' for a set bit, '-' for a clear one) is printed before the
                // byte list.
                System.out.println(infoZoom+"\n\n");
                System.out.println(strByteArray);
            }
            // The repaint makes the drawing panel paint the new mImage.
            invalidate();
            repaint();
            
            
        } catch (IOException e1) {
            // Read failures are only printed, and the window keeps showing the earlier image.
            e1.printStackTrace();
        }
    }
    
    
    
    /**
     * Initialize the contents of the frame.
     */
    private void initComponents() {
        
        
        final JPanel panel = new JPanel();
        getContentPane().add(panel, BorderLayout.CENTER);
        // The grid has 7 columns plus the trailing MIN_VALUE entry; only column 6 and row 2 take
        // extra space, so the drawing area spanning rows 1 to 10 grows with the window.
        final GridBagLayout gbl_panel = new GridBagLayout();
        gbl_panel.columnWidths = new int[8];
        gbl_panel.rowHeights = new int[13];
        gbl_panel.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
        gbl_panel.rowWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
        panel.setLayout(gbl_panel);
        
        mCheckMonochrome = new JCheckBox("Monochrome");
        final GridBagConstraints gbc_CheckMonochrome = new GridBagConstraints();
        gbc_CheckMonochrome.insets = new Insets(0, 0, 5, 5);
        gbc_CheckMonochrome.gridx = 0;
        gbc_CheckMonochrome.gridy = 0;
        panel.add(mCheckMonochrome, gbc_CheckMonochrome);
        
        // Paints mImage unscaled at the top-left corner, or nothing before the first image is
        // opened.
        mPanelDraw = new JPanel(){
            @Override
            public void paintComponent(Graphics g){
                if (mImage!=null){
                    g.drawImage(mImage, 0, 0, null);
                }
            }
        };
        final GridBagConstraints gbc_PanelDraw = new GridBagConstraints();
        gbc_PanelDraw.gridwidth = 7;
        gbc_PanelDraw.gridheight = 10;
        gbc_PanelDraw.insets = new Insets(0, 0, 5, 0);
        gbc_PanelDraw.fill = GridBagConstraints.BOTH;
        gbc_PanelDraw.gridx = 0;
        gbc_PanelDraw.gridy = 1;
        panel.add(mPanelDraw, gbc_PanelDraw);
        
        final JButton btnOpen = new JButton("Open");
        btnOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent arg0) {
                onBtnOpen();
            }
        });
        final GridBagConstraints gbc_btnOpen = new GridBagConstraints();
        
        gbc_btnOpen.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnOpen.gridwidth = 7;
        gbc_btnOpen.gridx = 0;
        gbc_btnOpen.gridy = 11;
        panel.add(btnOpen, gbc_btnOpen);
        
        // The frame is shown here, before the constructor's pack call.
        setVisible(true);
    }
    
    
    
    
    
    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        // The look and feel is set and the frame is built on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                IxnorelLookAndFeel.setAsCurrent();
                new BmpToByteArrayConverter();
            }
        });
    }

}
