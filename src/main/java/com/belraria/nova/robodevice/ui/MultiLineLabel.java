package com.belraria.nova.robodevice.ui;

import com.belraria.automation.ui.MultiLineLabelUI;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MultiLineLabel extends JPanel{

    public MultiLineLabel(String text) {
    	text = wrap(text);
        JLabel label = new JLabel(text, JLabel.LEFT);
        label.setUI(new MultiLineLabelUI());
        this.setLayout(new FlowLayout());
        this.add(label);
   }

    /**
     * Inputs under 80 chars pass unchanged. Longer ones are split on spaces and packed greedily,
     * so len 75 plus a space and a 5-char word exceeds 80 and breaks.
     */
    static String wrap(String input){
    	if(input.length() < MAX_LEN){
    		return input;
    	}
    	String words[] = input.split(" ");
    	StringBuffer sb = new StringBuffer();
    	int len = 0;
    	boolean wasFirst = true;
		for(String word : words){
    		// A word ending in a line break restarts the count. Separating spaces count in len.
    		if(word.endsWith("\n")){
    			if(len > 0){
    				sb.append(' ');
    			}
				sb.append(word);
				len = 0;
    			continue;
    		}
			if(len > 0 && len + 1 + word.length() > MAX_LEN){
    			sb.append('\n');
    			len = 0;
    		} else {
    			if(wasFirst){
    				wasFirst = false;
    			} else {
    				sb.append(' ');
    				len++;
    			}
    		}
    		sb.append(word);
    		len += word.length();
    	}
    	return sb.toString();
    }
    
    private static final int MAX_LEN = 80;
}
