package com.jalrarix.bdecoration.ui.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that rejects any edit making the field's whole number exceed max.
 */
public class MaxDigitsFilter implements InputFilter {  
    private int max;  
  
    public MaxDigitsFilter(int max) {  
        this.max = max;  
    }  
  
    @Override  
    public CharSequence filter(CharSequence source, int start, int end,  
            Spanned dest, int dstart, int dend) {  
    	// A lone 0 typed into an empty field is dropped, so the value never starts with zero.
    	if("0".equals(source.toString()) &&"".equals(dest.toString())){  
            return "";  
        } 
    	
        try {  
            // 获取用户已输入的字符串，与当前输入拼接起来  
            // The input replaces dest's dstart to dend, so the value is that of the field after the edit.
            int value = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()));  
            if (value > max) {  
                return "";  
            }  
        } catch (NumberFormatException e) {  
            // Non-digits and values past int range fail to parse and are rejected too.
            return "";  
        }  
        return null;  
    }  
}
