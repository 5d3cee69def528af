package MelvaTor.Games.common;

import java.beans.SimpleBeanInfo;

/**
 * Bean information for the game players: SimpleBeanInfo's answers, so the introspector finds the
 * properties, events and methods by reflection.
 */
public class GamePlayerBeanInfo extends SimpleBeanInfo
{
}
