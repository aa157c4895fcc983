package com.ei.containers.common;

/**
 * Builds a {@link Container} from its text form.
 */
public interface Parser
{
	/**
	 * @return the parsed value, or null when there is none
	 */
	Container parse(String s);
}
