/*
 * Turns a CrashInfo into a query string appended to an API URL. build(CrashInfo) calls every
 * private appender in a fixed order, and each one adds "&key=value" to a single buffer. build()
 * then joins that buffer to the URL. The buffer is never cleared, so call build(CrashInfo) once
 * per Builder, because a second call appends every pair again.
 */
package com.cydavan.modules.webviewcrash;

import com.cydavan.modules.webviewcrash.model.CrashInfo;
import com.cydavan.modules.webviewcrash.model.SceneHistory;

import java.util.ArrayList;

public class CrashInfoParameterBuilder {

	public static class Builder{
		
		/**
		 * Each pair is stored with a leading '&', and build() removes the first one when the pairs
		 * start the query.
		 */
		private StringBuffer paramsBuf = new StringBuffer();
		private String apiUrl;
		
		/**
		 * apiUrl must not be null, since build() calls indexOf on it.
		 */
		public Builder(String apiUrl){
			this.apiUrl = apiUrl;
		}
		
		/**
		 * Values are joined by plain string concatenation with no encoding. A null value is
		 * written as the text null, and a space or '&' inside a value goes into the URL as it is.
		 */
		private Builder uid(String paramValue){
			paramsBuf.append("&uid=" + paramValue);
			return this;
		}
		
		private Builder udid(String paramValue){
			paramsBuf.append("&udid=" + paramValue);
			return this;
		}

		private Builder processor(String paramValue){
			paramsBuf.append("&processor=" + paramValue);
			return this;
		}

		private Builder deviceType(String paramValue){
			paramsBuf.append("&device_type=" + paramValue);
			return this;
		}
		
		/**
		 * osVer is the int handed to the CrashInfoManager constructor, written in decimal.
		 */
		private Builder clientOsVer(int paramValue){
			paramsBuf.append("&client_os_ver=" + paramValue);
			return this;
		}
		
		private Builder rootingYN(char paramValue){
			paramsBuf.append("&rooting_yn=" + paramValue);
			return this;
		}
		
		private Builder totalActivityMemBytes(long paramValue){
			paramsBuf.append("&t_act_mem=" + paramValue);
			return this;
		}
		
		/**
		 * Start values come from the manager's constructor and end values from
		 * getCrashInfoOfFullFilled. All of them are written as raw byte counts.
		 */
		private Builder startFreeActivityMemBytes(long paramValue){
			paramsBuf.append("&s_free_act_mem=" + paramValue);
			return this;
		}
	
		private Builder endFreeActivityMemBytes(long paramValue){
			paramsBuf.append("&e_free_act_mem=" + paramValue);
			return this;
		}
		
		private Builder startVMBytes(long paramValue){
			paramsBuf.append("&s_vm=" + paramValue);
			return this;
		}
		
		private Builder endVMBytes(long paramValue){
			paramsBuf.append("&e_vm=" + paramValue);
			return this;
		}
		
		private Builder startNativeHeapBytes(long paramValue){
			paramsBuf.append("&s_nt_heap=" + paramValue);
			return this;
		}
		
		private Builder endNativeHeapBytes(long paramValue){
			paramsBuf.append("&e_nt_heap=" + paramValue);
			return this;
		}
		
		
		private Builder totalDiskBytes(long paramValue){
			paramsBuf.append("&t_disk=" + paramValue);
			return this;
		}
		
		private Builder startFreeDiskBytes(long paramValue){
			paramsBuf.append("&s_free_disk=" + paramValue);
			return this;
		}
		
		private Builder endFreeDiskBytes(long paramValue){
			paramsBuf.append("&e_free_disk=" + paramValue);
			return this;
		}
		
		private Builder clientAppVer(String paramValue){
			paramsBuf.append("&client_app_ver=" + paramValue);
			return this;
		}
		
		private Builder clientWebVer(String paramValue){
			paramsBuf.append("&client_web_ver=" + paramValue);
			return this;
		}
		
		/**
		 * CrashInfo sets this char to 'Y' or 'N' from a boolean. If it was never set, the char
		 * type's default zero value is appended.
		 */
		private Builder crashYN(char paramValue){
			paramsBuf.append("&crash_yn=" + paramValue);
			return this;
		}

		/**
		 * Writes sceneCnt, then seven keys per record indexed by list position, so with the
		 * manager's sorted list scene_0 is the lowest seq. A null or empty list adds nothing. A
		 * null record stops the loop, yet sceneCnt still holds the full list size.
		 */
		private Builder sceneHistorys(ArrayList<SceneHistory> histories) {
		
			if( histories != null && histories.size() != 0 ){

				int cnt = histories.size();
				paramsBuf.append("&sceneCnt="+ cnt);
				for( int i=0;i<cnt;i++ ){
					
					SceneHistory h = histories.get(i);

					if( h == null ){
						break;
					}
					
					paramsBuf.append("&scene_" + i + "_Seq=" + h.getSeq());
					paramsBuf.append("&scene_" + i + "_Name=" + h.getSceneName());
					paramsBuf.append("&scene_" + i + "_freeActMem=" + h.getFreeActivityMemBytes());
					paramsBuf.append("&scene_" + i + "_totVM=" + h.getTotalVMBytes());
					paramsBuf.append("&scene_" + i + "_freeVMmem=" + h.getFreeVMBytes());
					paramsBuf.append("&scene_" + i + "_totNatHeap=" + h.getTotalNativeHeapBytes());
					paramsBuf.append("&scene_" + i + "_freeNatHeap=" + h.getFreeNativeHeapBytes());
				}
			}
			return this;
		}
		
		/**
		 * Returns this same Builder, so the URL comes from a following call such as new
		 * Builder(url).build(info).build().
		 */
		public Builder build(CrashInfo crashInfo){
			
			return this.uid(crashInfo.getUid())
					.udid(crashInfo.getUdid())
					.processor(crashInfo.getProcessor())
					.deviceType(crashInfo.getDeviceType())
					.clientOsVer(crashInfo.getOsVer())
					.totalActivityMemBytes(crashInfo.getTotalActivityMemBytes())
					.startFreeActivityMemBytes(crashInfo.getStartFreeActivityMemBytes())
					.endFreeActivityMemBytes(crashInfo.getEndFreeActivityMemBytes())
					.startVMBytes(crashInfo.getStartVMBytes())
					.endVMBytes(crashInfo.getEndVMBytes())
					.startNativeHeapBytes(crashInfo.getStartNativeHeapBytes())
					.endNativeHeapBytes(crashInfo.getEndNativeHeapBytes())
					.totalDiskBytes(crashInfo.getTotalDiskBytes())
					.startFreeDiskBytes(crashInfo.getStartFreeDiskBytes())
					.endFreeDiskBytes(crashInfo.getEndFreeDiskBytes())
					.clientAppVer(crashInfo.getClientAppVer())
					.clientWebVer(crashInfo.getClientWebVer())
					.crashYN(crashInfo.getCrashYN())
					.sceneHistorys(crashInfo.getSceneHistories());
		}
		
		/**
		 * Must follow build(CrashInfo), because with an empty buffer substring(1) throws. For
		 * example, "/crash" with buffer "&uid=u1&udid=d1" gives "/crash?uid=u1&udid=d1", while
		 * "/crash?k=v" gives "/crash?k=v&uid=u1&udid=d1".
		 */
		public String build(){
			
			// drop the leading '&' when the URL has no query yet
			if( this.apiUrl.indexOf("?") == -1 ){
				return this.apiUrl + "?" + paramsBuf.substring(1);
			}
			
			return this.apiUrl + paramsBuf.toString();
		}
	}
}
