/*
 * States a download task passes through, set by the subscriber and the manager.
 */
package com.bellebex.youyi.threelib.download;

public enum DownloadStatus {

   START,DOWN,PAUSE,STOP,ERROR,FINISH
}
