/*
 * Keeps a map from sound keys to AudioPlayer instances and routes commands carried by SoundData to
 * the matching player. A pack named "pixi" downloads one file per call into a "pixi" folder and
 * reports its URL and duration in seconds. Any other pack is loaded through AudioLoader, after
 * which every file under the cache's audio/<packName> folder is registered. Playback and setter
 * calls act on one instance id of one player, or on every player when the channel is "ALL".
 * Players stay in the map until unloadSound, unloadSounds or releaseAllSounds releases them.
 */
package com.cydavan.modules.audio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.cydavan.modules.DoubledownModule;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.audio.data.PackageData;
import com.cydavan.modules.audio.data.SoundData;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.utils.FileUtils;
import com.cydavan.modules.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 *   mobile audio manager
 */
public class AudioManager extends DoubledownModule {

  /**
   * Passed to each AudioPlayer constructor; the normal-pack folder scan uses the current
   * activity's cache dir instead.
   */
  private Context context;

  /**
   * Compared with result[0] from AudioLoader callbacks to tell success from failure.
   */
  private final String SUCCESS   = "success";
  /**
   * Prefix for every monitoring message sent from a catch block below.
   */
  private final String EXCEPTION = "Exception";

  /**
   * For pixi sounds the key is the package name; for normal packs it is the file path from the
   * pack name up to the extension, such as "casino/win".
   */
  private HashMap<String, AudioPlayer> sounds = new HashMap<String, AudioPlayer>();
  /**
   * Set before a normal-pack load and cleared in the loader callback's finally block; while set,
   * further normal-pack requests are answered with a skip message. Pixi downloads do not check it.
   */
  private boolean isLoading = false;


  public AudioManager(Context context) {
    super(context);
    this.context = context;
  }


  public void loadPackage(PackageData packData, Callback callback) {
    // Only an exact pack name of "pixi" takes the single-file download path.
    if (StringUtils.equals(packData.getPackName(), "pixi")) {
      _loadPixiSound(packData, callback);
      return;
    }

    // Load Normal Sounds
    _loadPackage(packData, callback);
  }


  private void _loadPixiSound(PackageData packageData, Callback callback) {
    try {

      String key = packageData.getName();
      // After this removal the key returns only when the download succeeds and the callback puts a
      // new player.
      if(this.sounds.containsKey(key)) this.sounds.remove(key);


      AudioLoader loader = new AudioLoader();

      File dir = new File(FileUtils.getPermittedDir(), "pixi");
      FileUtils.mkdir(dir.getPath());

      File file;
      // The extension depends only on whether ".mp3" appears anywhere in the URL; slashes in the
      // name become underscores, so "a/b" is saved as "a_b.ogg" when the URL has no ".mp3".
      if(packageData.getUrl().contains(".mp3")) file = new File(dir, packageData.getName().replace("/", "_") + ".mp3");
      else                                      file = new File(dir, packageData.getName().replace("/", "_") + ".ogg");

      loader.download(packageData.getUrl(), file, result -> {

        String name = packageData.getName();
        String url = packageData.getUrl();
        // Stays 1 when the download fails, so the callback still gets a number.
        double duration = 1;

        if(StringUtils.equals((String) result[0], SUCCESS)){
          String filePath = (String)result[1];
          this.sounds.put(name, new AudioPlayer(this.context, filePath));
          duration = getDuration(filePath);
        }

        // The caller gets the original URL on success and the literal "fail" otherwise.
        String returnStatus = (StringUtils.equals((String) result[0], SUCCESS)) ? url : "fail";

        // When success to load = packData.url | When fail to load = "fail".
        callback.invoke("pixi", name, returnStatus, duration);

      });

    } catch (Exception e) {
      // The exception path reports with three arguments and no duration.
      callback.invoke("pixi", packageData.getName(), "fail");
    }

  }


  /**
   * 재생 길이(초)를 구한다. 실패시 1
   */
  private static double getDuration(String filePath) {
    // The retriever reports milliseconds as a string, so "2500" gives 2.5 seconds; any exception,
    // including parsing a null string, yields 1.
    try {
      MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
      mediaMetadataRetriever.setDataSource(filePath);

      String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      mediaMetadataRetriever.release();
      return Double.parseDouble(duration) / 1000;
    } catch (Exception e) {
      return 1;
    }
  }


  private void _loadPackage(PackageData packageData, Callback callback) {
    try {

      // unloadSounds(false) releases every player except keys starting with "casino/"; it runs
      // before the duplicate check below.
      if(!packageData.getIsNotUnload()) unloadSounds(false);

      String key = packageData.getPackName();
      if(this.isLoading) {
        // The skip reply passes a message string where the normal reply passes the key set.
        callback.invoke(key, "Skipping duplicated download message : " + key);
        return;
      }
      this.isLoading = true;

      // Load Normal sound : AudioLoader load and sounds map
      new AudioLoader((result) -> {
        try {
          if (StringUtils.equals((String) result[0], SUCCESS)) {
            loadSounds(packageData);
          }
          // The callback runs after both success and failure and receives the current key set. The
          // loading flag is cleared only after it finishes.
          callback.invoke(packageData.getPackName(), this.sounds.keySet());
        } finally {
          this.isLoading  = false;
        }
      }).load(packageData);

    } catch (Exception e) {
      // Failures here are logged only; the callback is not invoked.
      LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(e.toString() + " ::: " + packageData.getPackName(), "AudioManager.loadPackage");
    }
  }


  /**
   * Unloading Sounds
   * @param data
   */
  public void unloadSound(SoundData data) {

    // Releases the player before dropping the key.
    if (this.sounds.containsKey(data.getKey())) {
      AudioPlayer player = this.sounds.get(data.getKey());
      if(player != null) player.release();

      this.sounds.remove(data.getKey());
    }
  }


  /**
   * Unloading sounds
   * @param isCasino false 이면 "casino/" 사운드는 남긴다
   */
  synchronized void unloadSounds(boolean isCasino) {
    // An explicit iterator lets keys.remove() drop entries during the loop without a
    // ConcurrentModificationException. With isCasino true every key is a candidate; null players
    // are skipped and stay in the map.
    Iterator<String> keys = this.sounds.keySet().iterator();
    while(keys.hasNext()) {
      String key = keys.next();
      if (!isCasino && key.startsWith("casino/")) {
        continue;
      }
      AudioPlayer player = this.sounds.get(key);

      if(player == null) continue;

      player.release();

      keys.remove();
    }
  }


  private void loadSounds(PackageData packageData) {
    // For pack "casino" the scan root is <cacheDir>/audio/casino.
    File cacheDir = new File(getCurrentActivity().getCacheDir(), "audio");

    File file = new File(cacheDir, packageData.getPackName());

    FileUtils.recursiveFileSearch(file.getPath(), (f) -> {

      String filePath = f.getPath();
      // Cuts from the first occurrence of the pack name to the last dot, so
      // ".../audio/casino/slots/win.mp3" becomes "casino/slots/win".
      String key = filePath.substring(filePath.indexOf(packageData.getPackName()), filePath.lastIndexOf("."));

      // computeIfAbsent keeps a player already stored under the key, so reloading a pack does not
      // replace existing instances.
      sounds.computeIfAbsent(key, k -> new AudioPlayer(this.context, f.getPath()));
    });
  }



  /**
   * 재생하기 위해 사운드 데이터를 설정한다
   * @param player
   * @param data
   * @return
   */
  private boolean prepare(AudioPlayer player, SoundData data) {
    // Returns false when setSoundData throws, after logging the message.
    boolean isPrepared = true;

    try {
      player.setSoundData(data);
    }catch(Exception e) {
      isPrepared = false;
      LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(EXCEPTION + e.getMessage(), "AudioManager.prepare");
    }

    return isPrepared;
  }



  /**
   * playSound
   * @param data
   */
  public synchronized void playSound(SoundData data) {
    try {
      // A track of "stop" turns the play request into stopSound with the same data.
      if (StringUtils.equals("stop", data.getTrack())) {
        stopSound(data);
        return;
      }

      // Play looks the player up by the sound field; unknown names return without logging.
      if(!this.sounds.containsKey(data.getSound())) return;

      int id = data.getId();
      String key = data.getSound();
      AudioPlayer player = this.sounds.get(key);

      boolean playing = prepare(player, data);

      if (playing) player.play(id);

    } catch (Exception e) {
      LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(EXCEPTION + e.toString() + " ::: "+data.getSound(), "AudioManager.playSound");
    }
  }



  /*** Stops Sound
   * @param data
   */
  public synchronized void stopSound(SoundData data) {
    try {
      // Channel "ALL" stops every player; otherwise only the given instance id on the player under
      // getKey() is stopped.
      if(StringUtils.equals(data.getChannel(), "ALL")) {
        stopAllSounds();
        return;
      }

      if (this.sounds.containsKey(data.getKey())) {
        AudioPlayer player = this.sounds.get(data.getKey());
        player.stop(data.getId());
      }
    }catch (Exception e) {
      LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(EXCEPTION + e.toString() + " ::: key = " + data.getKey()+" ::: channel = " + data.getChannel(), "AudioManager.stopSound");
    }
  }


  /**
   * 사운드 pause
   * @param data
   **/
  public synchronized void pauseSound(SoundData data) {
    try {

      if (StringUtils.equals(data.getChannel(), "ALL")) {
        pauseAllSounds();
        return;
      }

      // The single-sound pause path looks the player up by the track field, as resume does.
      if (this.sounds.containsKey(data.getTrack())) {
        AudioPlayer player = this.sounds.get(data.getTrack());
        player.pause(data.getId());
      }
    }catch (Exception e) {
      LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(EXCEPTION + e.toString() + " ::: key = " + data.getKey()+" ::: getTrack = "+data.getTrack(), "AudioManager.pauseSound");
    }
  }


  /**
   * 사운드 resume
   * @param data
   **/
  public synchronized void resumeSound(SoundData data) {
    try {
      if (StringUtils.equals(data.getChannel(), "ALL")) {
        resumeAllSounds();
        return;
      }

      if (this.sounds.containsKey(data.getTrack())) {
        AudioPlayer player = this.sounds.get(data.getTrack());
        player.resume(data.getId());
      }
    } catch (Exception e) {
      LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(EXCEPTION + e.toString() + " ::: getChannel = " + data.getChannel()+" ::: getTrack = " + data.getTrack(), "AudioManager.resumeSound");
    }
  }


  /**
   * 모든 사운드 StopAll
   **/
  public synchronized void stopAllSounds() {
    try {
      // Null players are skipped; an exception stops the loop and is only logged.
      for (String name: this.sounds.keySet()){
        AudioPlayer player = this.sounds.get(name);
        if(player != null) player.stopAll();
      }
    }catch(Exception e) {
      LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(EXCEPTION + e.toString(), "AudioManager.stopAllSounds");
    }
  }



  /**
   * release all sounds
   */
  public void releaseAllSounds() {
    try {
      for (String name: this.sounds.keySet()){
        AudioPlayer player = this.sounds.get(name);
        if(player != null) player.release();
      }
      // Cleared after the loop, since removing entries while iterating keySet would break the
      // iteration.
      this.sounds.clear();
    }catch(Exception e) {
      LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(EXCEPTION + e.toString(), "AudioManager.releaseAllSounds");
    }
  }


  /**
   * pause all sounds
   */
  public void pauseAllSounds() {
    try {
      for (String key : this.sounds.keySet()) {
        AudioPlayer player = this.sounds.get(key);
        if (player != null) player.pauseAll();
      }
    } catch (Exception e) {
      LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(EXCEPTION + e.toString(), "AudioManager.pauseAllSounds");
    }
  }


  /**
   * resume all sounds
   */
  public void resumeAllSounds() {
    try {
      for (String key: this.sounds.keySet()){
        AudioPlayer player = this.sounds.get(key);
        if(player != null) player.resumeAll();
      }
    }catch(Exception e) {
      LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(EXCEPTION + e.toString(), "AudioManager.resumeAllSounds");
    }
  }

  /**
   * 모든 사운드 일시정지
   */
  public void sleep() {
    // Delegates to pauseAllSounds; wake mirrors this with resumeAllSounds.
    Log.d("KYP", "audio sleep");
    this.pauseAllSounds();
  }

  /**
   * 모든 사운드 재개
   */
  public void wake() {
    Log.d("KYP", "audio wake");
    this.resumeAllSounds();
  }



  /****  Setter ********/
  /**
   * Set volume
   * @param data
   */
  public void setVolume(SoundData data) {

    // A missing key or null player makes this a no-op; otherwise the volume applies to one
    // instance id. setPaused, setSpeed and setLoop follow the same pattern.
    String key = data.getKey();
    float val = data.getVolume();
    if (this.sounds.containsKey(key)) {
      AudioPlayer player = this.sounds.get(key);
      if(player == null) return;

      player.setVolume(data.getId(), val);
    }
  }


  /**
   * AudioManager에서 item이 가진 key에 해당하는 값의 사운드 속성 paused를 설정한다.
   * @param data
   */
  public void setPaused(SoundData data) {

    String key = data.getKey();
    boolean val = data.getPaused();
    if (this.sounds.containsKey(key)) {
      AudioPlayer player = this.sounds.get(key);
      if(player == null) return;

      player.setPaused(data.getId(), val);
    }
  }

  /**
   * AudioManager에서 item이 가진 key에 해당하는 값의 사운드 속성 speed을 설정한다.
   * @param data
   */
  public void setSpeed(SoundData data) {

    String key = data.getKey();
    float val = data.getSpeed();
    if (this.sounds.containsKey(key)) {
      AudioPlayer player = this.sounds.get(key);
      if(player == null) return;

      player.setSpeed(data.getId(), val);
    }
  }


  /**
   * AudioManager에서 item이 가진 key에 해당하는 값의 사운드 속성 loop 설정한다.
   * @param data
   */
  public void setLoop(SoundData data) {

    String key = data.getKey();
    boolean val = data.getIsLoop();
    if (this.sounds.containsKey(key)) {
      AudioPlayer player = this.sounds.get(key);
      if(player == null) return;

      player.setLoop(data.getId(), val);
    }
  }


}  // end of AudioManager
