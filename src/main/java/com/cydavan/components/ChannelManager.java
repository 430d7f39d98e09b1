/*
 * Owns a fixed set of named sound channels, each a ChannelPlayer, and routes play, stop and
 * release requests to them by name. Channels exist only after init, so requests made before it, or
 * requests naming an unknown channel, are ignored.
 */
package com.cydavan.components;

import android.content.Context;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChannelManager {

	private final String TAG = "DDI";
	
	/**
	 * Insertion-ordered, so stop and release walk the channels in creation order: am0, bg0, bg1,
	 * then fx0 to fx5.
	 */
	private final Map<String, ChannelPlayer> _channels;
	private Context _context;
	
	public ChannelManager() {
		_channels = new LinkedHashMap<String, ChannelPlayer>();
	}
	
	public void init(Context context) {
		// Must be set before any channel is created, because each ChannelPlayer is built with this
		// context.
		_context = context;
		
		// The am0 channel and the two bg channels loop; the six fx channels play once.
		createChannel("am0", true);
		createChannel("bg0", true);
		createChannel("bg1", true);
		createChannel("fx0");
		createChannel("fx1");
		createChannel("fx2");
		createChannel("fx3");
		createChannel("fx4");
		createChannel("fx5");
	}
	
	/**
	 * Plays the specified track on the specified channel.
	 */
	public void playSound(String channelName, String trackName) {
		if (_channels.containsKey(channelName))
			_channels.get(channelName).play(trackName);
	}
	
	/**
	 * Stops the specified channel.
	 */
	public void stopChannel(String channelName) {
		if (_channels.containsKey(channelName)) {
			_channels.get(channelName).stop();
		}
	}

	/**
	 * Stops all channels.
	 */
	public void stopAllChannels() {
		Collection<String>co = _channels.keySet();
		
		for (Iterator<?> itr = co.iterator(); itr.hasNext();) {
			String channelName = itr.next().toString();
			this.stopChannel(channelName);
		}
	}
	
	private void createChannel(String channelName, boolean doLoop) {
		_channels.put(channelName, new ChannelPlayer(_context, channelName, doLoop));
	}
	
	private void createChannel(String channelName) {
		createChannel(channelName, false);
	}
	
	/**
	 * Stops all channel players.
	 */
	public void stopAll() {
		for (ChannelPlayer channelPlayer : _channels.values()) {
			channelPlayer.stop();
		}
	}
	
	/**
	 * Releases all channel players.
	 */
	public void releaseAll() {
		for (ChannelPlayer channelPlayer : _channels.values()) {
			channelPlayer.release();
		}
	}
}
