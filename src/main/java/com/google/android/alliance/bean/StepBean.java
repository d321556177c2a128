/*
 * Holds two String values, step and form, with a getter and setter for each.
 */
package com.google.android.alliance.bean;

public class StepBean {
	private String step;
	private String form;

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

}
