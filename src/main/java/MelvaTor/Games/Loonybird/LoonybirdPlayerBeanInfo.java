/*
 * Bean information for the Loonybird player, with all behaviour inherited.
 */
package MelvaTor.Games.Loonybird;

import MelvaTor.Games.common.GamePlayerBeanInfo;

public class LoonybirdPlayerBeanInfo extends GamePlayerBeanInfo
{
}
