/*
 * Base for parcelable database records that merge via upsert and expose display text.
 */
package io.univercity.api.models;

import android.os.Parcelable;

public abstract class Model<T> extends com.activeandroid.Model implements Parcelable {

  public abstract Model<T> upsert();

  public abstract String getContent();
}
