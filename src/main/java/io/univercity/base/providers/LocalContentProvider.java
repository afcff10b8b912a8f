/*
 * Resolves a local content URL to a stored model by testing path segments in a fixed order and
 * calling the matching model class's findByUrl. The hit is wrapped together with its class so
 * callers can dispatch on the type and pull the HTML content. It returns null when no segment
 * matches or the lookup finds nothing.
 */
package io.univercity.base.providers;

import io.univercity.api.models.DayProgram;
import io.univercity.api.models.InformationItem;
import io.univercity.api.models.Location;
import io.univercity.api.models.Model;
import io.univercity.api.models.ProgramItem;
import io.univercity.api.models.Update;

public class LocalContentProvider {
    /**
     * Only the first matching segment is tried, so a URL containing both "/updates/" and
     * "/locations/" is looked up only as an Update. "/program_items/" never contains "/programs/",
     * so the two program branches cannot shadow each other.
     */
    public static Wrapped<?> parse ( String url ) {
        Wrapped<?> wrapped = null;

        if ( url.contains( "/information_items/" ) ) {
            InformationItem item = InformationItem.findByUrl( url );
            if ( item != null ) {
                wrapped = new Wrapped<InformationItem>(item, InformationItem.class);
            }
        } else if ( url.contains( "/updates/" ) ) {
            Update item = Update.findByUrl( url );
            if ( item != null ) {
                wrapped = new Wrapped<Update>(item, Update.class);
            }
        } else if ( url.contains( "/locations/" ) ) {
            Location item = Location.findByUrl( url );
            if ( item != null ) {
                wrapped = new Wrapped<Location>(item, Location.class);
            }
        } else if ( url.contains( "/programs/" ) ) {
            DayProgram item = DayProgram.findByUrl( url );
            if ( item != null ) {
                wrapped = new Wrapped<DayProgram>(item, DayProgram.class);
            }
        } else if ( url.contains( "/program_items/" ) ) {
            ProgramItem item = ProgramItem.findByUrl( url );
            if ( item != null ) {
                wrapped = new Wrapped<ProgramItem>(item, ProgramItem.class);
            }
        }

        return wrapped;
    }

    /**
     * This does no null check, unlike parse. A null update still gives a wrapper whose getContent
     * returns null.
     */
    public static Wrapped from ( Update update ) {
        return new Wrapped<Update>( update, Update.class );
    }

    public static class Wrapped<T extends Model> {
        public final T item;
        /**
         * The constructor still demands Class<T>, which ties the stored type to the item's static
         * type.
         */
        private final Class<? extends Model> type;

        public Wrapped ( T item, Class<T> type ) {
            this.item = item;
            this.type = type;
        }

        public Class<? extends Model> getType () {
            return type;
        }

        public T getItem () {
            return item;
        }

        public String getContent () {
            return item == null ? null : item.getContent();
        }
    }
}
