/*
 * Holds shared values for the module: cache key names for timestamps, indexes and flags, mutable
 * runtime settings written by SelfAgent, and an HTML page that hosts an embedded YouTube player.
 */
package com.peldera.stgm.adboost;

public class SelfConstant {
	/**
	 * The stored value is 1 for enabled and 2 for disabled, written by SelfAgent.setPushEnable and
	 * read in onCreate.
	 */
	public static final String APP_PUSH_ENABLE = "app_push_enable";
	public static final String APP_LAST_PUSH_ID = "last_push_id";
	/**
	 * Set to the current time on the first successful SelfAgent.onCreate.
	 */
	public static final String APP_LAST_APP_START_TIME = "last_app_start_time";
	public static final String APP_LAST_CLICK_TIME = "last_click_time_";
	
	public static final String APP_LAST_OPT_PUSH_TIME = "last_opt_push_time";
	public static final String APP_LAST_OPT_SECOND_PUSH_TIME = "last_opt_second_push_time";
	
	public static final String APP_LAST_SECOND_PUSH_TIME = "last_second_push_time";
	public static final String APP_LAST_PUSH_TIME = "last_push_time";
	public static final String APP_LAST_PUSH_INDEX = "last_push_index";
	public static final String APP_LAST_OPT_PUSH_INDEX = "last_opt_push_index";
	public static final String APP_LAST_PUSH_CLEAR = "last_push_clear";
	
	/**
	 * Defaults to true and is overwritten in onCreate only when a stored value greater than 0
	 * exists, or through setPushEnable.
	 */
	public static boolean pushEnable = true;
	/**
	 * Set in onCreate when the sibling class com.peldera.stgm.data.DataAgent can be found.
	 */
	public static boolean hasDataAgent;
	/**
	 * True when the launching intent carried the push_intent_click extra.
	 */
	public static boolean hasPushInterstitial;
	/**
	 * showCoins, currencyUnit and exchange default to true, "coins" and 1; their SelfAgent setters
	 * also pass the new value to TaskAgent.
	 */
	public static boolean showCoins = true;
	public static String currencyUnit = "coins";
	public static float exchange = 1;
	public static String templatePath;
	public static String upZipTemplatePath;
	/**
	 * Page template with bracketed placeholders such as [VIDEO_ID], [BG_COLOR] and [AUTO_PLAY],
	 * which stay as literal text unless replaced. Player events are forwarded to a
	 * window.YoutubeInterface object the host must provide. While playing, the current time is
	 * reported every 100 ms, and each state change clears the previous timer so only one runs. The
	 * captions module is unloaded on ready and on play. seekTo, pause, play, stop, loadVideo and
	 * cueVideo are functions the host can call.
	 */
	public static final String players = "<!DOCTYPE html><html><style type=\"text/css\">html, body {height:100%;width:100%;margin: 0;padding: 0;background:[BG_COLOR];overflow:hidden;position:relative;}</style><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\"/><script src=\"https://www.youtube.com/iframe_api\"></script></head><body><div id=\"QPlayer\"></div></body><script type=\"text/javascript\">var player;function onYouTubeIframeAPIReady() {player = new YT.Player('QPlayer', {height: '100%',width: '100%',videoId: '[VIDEO_ID]',events: {'onReady': onPlayerReady,'onStateChange': onPlayerStateChange,'onPlaybackQualityChange': onPlayerPlaybackQualityChange,'onPlaybackRateChange': onPlayerPlaybackRateChange,'onError': onPlayerError,'onApiChange': onPlayerApiChange},playerVars: {'autoplay': [AUTO_PLAY],'autohide':[AUTO_HIDE],'rel': [REL],'showinfo': [SHOW_INFO],'enablejsapi': [ENABLE_JS_API],'disablekb': [DISABLE_KB],'cc_lang_pref': '[CC_LANG_PREF]','controls': [CONTROLS],'fs' : [FS],'origin' : 'https://www.youtube.com'}});}function onPlayerReady(event) {console.log('player is ready');onReady('player is ready');sendDuration();player.setOption(\"captions\", \"track\", {\"languageCode\": \"es\"});player.unloadModule(\"captions\");}var timerId = 0;function onPlayerStateChange(event) {clearTimeout(timerId);switch (event.data) {case YT.PlayerState.UNSTARTED:onStateChange(\"UNSTARTED\");break;case YT.PlayerState.ENDED:onStateChange(\"ENDED\");break;case YT.PlayerState.PLAYING:player.unloadModule(\"captions\");onStateChange(\"PLAYING\");timerId = setInterval(function() {setCurrentSeconds();}, 100);break;case YT.PlayerState.PAUSED:onStateChange(\"PAUSED\");break;case YT.PlayerState.BUFFERING:onStateChange(\"BUFFERING\");break;case YT.PlayerState.CUED:onStateChange(\"CUED\");break;}}function onPlayerPlaybackQualityChange(playbackQuality) {console.log('playback quality changed to ' + playbackQuality.data);onPlaybackQualityChange('playback quality changed to ' + playbackQuality.data);}function onPlayerPlaybackRateChange(playbackRate) {console.log('playback rate changed to ' + playbackRate.data);onPlaybackRateChange('playback rate changed to ' + playbackRate.data);}function onPlayerError(e) {console.log('An error occurred: ' + e.data);onError('An error occurred: ' + e.data);}function onPlayerApiChange() {console.log('The player API changed');onApiChange('The player API changed');}function onReady(e){window.YoutubeInterface.onReady(e);}function onStateChange(e){window.YoutubeInterface.onStateChange(e);}function onPlaybackQualityChange(e){window.YoutubeInterface.onPlaybackQualityChange(e);}function onPlaybackRateChange(e){window.YoutubeInterface.onPlaybackRateChange(e);}function onError(e){window.YoutubeInterface.onError(e);}function onApiChange(e){window.YoutubeInterface.onApiChange(e);}function setCurrentSeconds(){window.YoutubeInterface.currentSeconds(player.getCurrentTime());}function sendDuration(){window.YoutubeInterface.duration(player.getDuration());}function setLog(msg){window.YoutubeInterface.logs(msg);}function onSeekTo(startSeconds){player.seekTo(startSeconds, true)}function onVideoPause(){player.pauseVideo();}function onVideoStop(){player.stopVideo();}function onVideoPlay(){player.playVideo();}function onHideControls(){setLog(\"onHideControls()\");}function loadVideo(videoId, startSeconds){setLog(videoId + \"_\" + startSeconds);player.loadVideoById(videoId, startSeconds);}function cueVideo(videoId){setLog(videoId);player.cueVideoById(videoId, 0, \"default\");player.setVolume(100)}</script></html>";
}
