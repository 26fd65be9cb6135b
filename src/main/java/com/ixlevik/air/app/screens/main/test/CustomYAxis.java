package com.ixlevik.air.app.screens.main.test;

import c.c.a.a.c.j_2;

public class CustomYAxis extends j_2 {
	
	private String secondaryLabel = "";
	
	public CustomYAxis(a position) {
		super(position);
	}

	public String getSecondaryLabel() {
		return secondaryLabel;
	}

	public void setSecondaryLabel(String secondaryLabel) {
		this.secondaryLabel = secondaryLabel != null ? secondaryLabel : "";
	}

	@Override
	public String x() {
		String longest = secondaryLabel != null ? secondaryLabel : "";

		for (int i = 0; i < l.length; i++) {
			
			String text = q(i).replaceAll(",", ""); // labels are measured without commas
			
			if (text != null && longest.length() < text.length())
				longest = text;
		}
		
		return longest;
	}
}
