/*
 * A y axis that also holds a secondary label text. It reports its longest label with that text
 * included and commas left out, so the label space fits both lines.
 */
package com.ixlevik.air.app.screens.main.test;

import com.github.mikephil.charting.components.YAxis;

public class CustomYAxis extends YAxis {
	
	private String secondaryLabel = "";
	
	public CustomYAxis(AxisDependency position) {
		super(position);
	}

	public String getSecondaryLabel() {
		return secondaryLabel;
	}

	public void setSecondaryLabel(String secondaryLabel) {
		this.secondaryLabel = secondaryLabel != null ? secondaryLabel : "";
	}

	@Override
	public String getLongestLabel() {
		// The search starts from the secondary label, and a formatted label replaces it only if it
		// is longer. "1,000" counts as 4 characters.
		String longest = secondaryLabel != null ? secondaryLabel : "";

		for (int i = 0; i < mEntries.length; i++) {
			
			String text = getFormattedLabel(i).replaceAll(",", ""); // labels are measured without commas
			
			if (text != null && longest.length() < text.length())
				longest = text;
		}
		
		return longest;
	}
}
