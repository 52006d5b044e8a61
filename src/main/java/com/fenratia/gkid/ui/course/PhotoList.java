/*
 * Holds an ordered list of photos up to a fixed capacity, where the last photo is the current one.
 * add refuses photos once the capacity is reached, and replaceLast swaps the current photo.
 * resetName gives every photo a new random upper-case UUID name while keeping its path, and the
 * whole list can be serialized.
 */
package com.fenratia.gkid.ui.course;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class PhotoList implements Serializable {

  static class Photo implements Serializable {
    private String fileName;
    private String filePath;

    public Photo(String fileName, String filePath) {
      this.fileName = fileName;
      this.filePath = filePath;
    }

    public String getFileName() {
      return fileName;
    }

    public String getFilePath() {
      return filePath;
    }
  }

  private LinkedList<Photo> photos;
  private int totalSize;

  public PhotoList(int totalSize) {
    this.totalSize = totalSize;
    this.photos = new LinkedList<>();
  }

  public LinkedList<Photo> getPhotos() {
    return photos;
  }

  /**
   * Swaps the current photo for a new one without changing the count. On an empty list, removeLast
   * throws NoSuchElementException.
   */
  public LinkedList<Photo> replaceLast(Photo photo) {
    photos.removeLast();
    photos.add(photo);
    return photos;
  }

  public List<Photo> resetName() {

    for (Photo photo : photos) {
      photo.fileName = UUID.randomUUID().toString().toUpperCase();
    }
    return photos;
  }

  public int getTotalSize() {
    return totalSize;
  }

  public Photo getCurrentPhoto() {
    return photos.getLast();
  }

  /**
   * Zero-based index of the current photo, or -1 when empty.
   */
  public int getCurrentIndex() {
    return photos.size() - 1;
  }

  public boolean isEmpty() {
    return photos.isEmpty();
  }

  /**
   * Fails without adding once the list is full. For example, with a total size of 3, a fourth add
   * returns false and the size stays at 3.
   */
  public boolean add(Photo photo) {
    return hasNext() && photos.add(photo);
  }

  public boolean hasNext() {
    return photos.size() < totalSize;
  }

  public int size() {
    return photos.size();
  }
}
