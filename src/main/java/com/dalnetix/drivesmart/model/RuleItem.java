package com.dalnetix.drivesmart.model;

/**
 * Row of the rules list: a Rule and the Badge it unlocked, null when it unlocked none.
 */
public class RuleItem {

	private Rule rule;
	private Badge badge;

	public Rule getRule() {
		return rule;
	}
	public void setRule(Rule rule) {
		this.rule = rule;
	}
	public Badge getBadge() {
		return badge;
	}
	public void setBadge(Badge badge) {
		this.badge = badge;
	}
}
