/*
 * Static fields shared library-wide; InterADVideo keeps its ActionController template in
 * tmpAction.
 */
package com.alteto.malllib.util;

import com.alteto.malllib.video.InterADVideo;
import com.alteto.malllib.xml.ActionController;

public class PublicBean {
	//globle variable
	public static ActionController tmpAction = null;
	public static InterADVideo crazyVideo = null;
}
