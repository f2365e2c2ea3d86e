/*
 * Serializable section entry whose public id, name and colour fields are mapped by Gson. Equality
 * depends only on id, so sections with id 7 but different names count as the same entry in lists
 * and maps.
 */
package com.melmeza.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Section implements Serializable {

  @SerializedName("id")
  public int id;

  @SerializedName("name")
  public String name;

  @SerializedName("colour")
  public String colour;

  @Override
  public boolean equals(Object o) {
    // instanceof rejects null and any non-Section object.
    return o instanceof Section && id == ((Section) o).id;
  }

  /**
   * The id alone, as in equals, so equal sections hash alike.
   */
  @Override
  public int hashCode() {
    return id;
  }

  @Override
  public String toString() {
    return "section : {id :" + id + ", name : " + name + ", colour : " + colour + "}";
  }
}
