/*
 * Stand-in for Azure Mobile Engagement (com.microsoft.azure.engagement), which no registry serves.
 * Written from this app's calls (MainActivity), not from the library's code: it keeps what it is
 * given and reports to no service.
 */
package com.microsoft.azure.engagement;

/**
 * Settings of the {@link EngagementAgent}.
 */
public class EngagementConfiguration {

	private String connectionString;

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}
}
