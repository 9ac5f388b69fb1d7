package edu.cmu.lti.encore.visualization;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The Default and Clear All buttons of the Advanced Discovery list: Default selects the
 * high-degree entities, Clear All clears every box.
 */
class ButtonListener implements ActionListener {
	boxListener boxes;

	ButtonListener(boxListener boxes) {
		this.boxes = boxes;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Any button not labelled exactly "Default" clears. The event source must be a JButton.
		if (((JButton) evt.getSource()).getText().equals("Default")) boxes.def();
		else boxes.clr();
	}
}
