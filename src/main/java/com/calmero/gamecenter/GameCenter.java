/*
 * Static pass-through layer over GameCenterCore that keeps no state of its own. Each method hands
 * its arguments unchanged to the matching static method in GameCenterCore and returns that
 * method's result. Three members use core fields instead of calling a method: isLogin reads
 * loginUser, isAvailable reads available, and setCloseGameWhenToBrowser writes
 * closeGameWhenToBrowser.
 */
package com.calmero.gamecenter;

import lib.GameCenterCore;

import javax.microedition.midlet.MIDlet;

public class GameCenter {
	
	public static void call(MIDlet m){
		GameCenterCore.open(m);
	}
	
	public static void call_MoreGame(MIDlet m){
		GameCenterCore.openMoreGames(m);
	}
	
	public static boolean uploadScore(int score){
		return GameCenterCore.uploadScore(score);
	}
	/**
	 * 短信发送分数
	 * @param score 分数
	 */
	public static boolean uploadScore_sms(int score){
		return GameCenterCore.uploadScoreBySms(score);
	}
	
	/**
	 * 上传挑战结果
	 * @param id 挑战的ID
	 * @param score 分数
	 */
	public static boolean uploadChallengerResult(String id, int score){
		return GameCenterCore.uploadChallengeResult(id, score);
	}
	/**
	 * 是否处于挑战解锁模式
	 */
	public static boolean isInChallenge(){
		return GameCenterCore.isInChallenge();		
	}
	/**
	 * 清除挑战解锁
	 */
	public static void clearChallenge(){
		GameCenterCore.clearChallenge();		
	}
	
	/**
	 * 获取挑战ID
	 * @return 挑战ID
	 */
	public static String getChallengeID(){
		return GameCenterCore.getChallengeId();
	}
	/**
	 * 解锁成就
	 * @param id 成就ID
	 */
	public static boolean unlockAchievement(String id){
		return GameCenterCore.unlockAchievement(id);		
	}
	/**
	 * 登陆
	 */
	public static void login(){
		GameCenterCore.login();
	}
	/**
	 * 配置用户名和上传服务器的参数
	 */
	public static void SetConfig(String gamename, int appId, String key, String encodeKey, String iconPath){
		// The five values are passed on in the same order; only the capital S in this method's
		// name differs from the core method it calls.
		GameCenterCore.setConfig(gamename, appId, key, encodeKey, iconPath);
	}
	public static void SetKeyCode(int left, int right){
		GameCenterCore.setKeyCode(left, right);
	}
	/**
	 * 是否登录成功
	 */
	public static boolean isLogin(){
		// Login counts as successful whenever loginUser is non-null; the object it holds is never
		// inspected here.
		if(GameCenterCore.loginUser==null){
			return false;
		}
		return true;
	}
	/**
	 * 检查GameCenter是否可用
	 */
	public static boolean isAvailable(){
		return GameCenterCore.available;			
	}
	
	/**
	 * 加载更多游戏数据
	 */
	public static void loadMoreGameData(){
		GameCenterCore.loadMoreGameData();		
	}
	
	/**
	 * 加载更多游戏的图片
	 */
	public static void loadMoreGameImages(){
		GameCenterCore.loadMoreGameImages();
	}
	/**
	 * 设置当GETURL之后是否退出游戏
	 * @param isClose 是否退出游戏
	 */
	public static void setCloseGameWhenToBrowser(boolean isClose){
		// The flag is a static field in the core, so the value set here holds for all later
		// browser calls until it is set again.
		GameCenterCore.closeGameWhenToBrowser = isClose;
	}

}
