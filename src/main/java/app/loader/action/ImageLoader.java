package app.loader.action;

import java.lang.ref.ReferenceQueue;

/**
 * The loader that image actions belong to: the queue on which their collected targets arrive, and
 * the enums that an action reports with.
 */
class ImageLoader {

    final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<Object>();

    enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }

    enum Priority {
        LOW, NORMAL, HIGH
    }
}
