/*
 * Contract for the model list wrappers: a Parcelable that exposes its list of models.
 */
package io.univercity.api.collections;

import android.os.Parcelable;

import io.univercity.api.models.Model;

import java.util.List;

public interface Collection<T extends Model<?>> extends Parcelable {

    public List<T> getItems();

}
