package app.loader.action;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Descriptions to specific image loader actions which going to be performed
 */
abstract class ImageAction<T> {

    final ImageLoader picasso;
    final Request request;
    final WeakReference<T> targetReference;
    final int resourceId;
    final int errorResourceId;
    final Object tag;
    final String key;
    final int memoryPolicy;
    final boolean noFade;
    final Drawable placeholder;
    boolean cancelled;
    boolean retry;

    ImageAction(ImageLoader picasso, T target, Request request,
                int resourceId, int errorResourceId, int memoryPolicy, Drawable placeholder,
                String key, Object tag, boolean noFade){

        this.picasso = picasso;
        this.request = request;
        // The target is held weakly so this action does not keep it alive. Once it is collected,
        // the reference is enqueued on picasso.referenceQueue. A null target gives a null
        // reference.
        this.targetReference = (target == null) ? null : new ActionReference<T>(this, target, picasso.referenceQueue);
        this.resourceId = resourceId;
        this.errorResourceId = errorResourceId;
        this.noFade = noFade;
        this.memoryPolicy = memoryPolicy;
        this.placeholder = placeholder;
        this.key = key;
        // With no tag given, the action itself is the tag, so getTag never returns null.
        this.tag = (tag != null ? tag : this);
    }

    abstract void complete(Bitmap result, ImageLoader.LoadedFrom from);
    abstract void error();

    /**
     * This only sets a flag; code that processes the action has to check isCancelled.
     */
    void cancel(){
        cancelled = true;
    }

    // Get the key
    String getKey(){
            return key;
    }

    // Get resource id
    int getResourceId() {
            return resourceId;
    }

    // Get error resource id
    int getErrorResourceId() {
            return errorResourceId;
    }

    // Get target image loader
    ImageLoader getPicasso() {
        return picasso;
    }

    // Get the priority
    ImageLoader.Priority getPriority() {
        // request must be non-null here.
        return request.priority;
    }

    // Get the image request
    Request getRequest() {
        return request;
    }

    // Get object tag
    Object getTag() {
        return tag;
    }

    // Get target to paste image
    T getTarget(){
        // Returns null when no target was given or the target has been collected.
        return targetReference == null ? null : targetReference.get();
    }

    // Check cancellation
    boolean isCancelled(){
        return cancelled;
    }

    // Check retry flag
    boolean isRetry(){
        return retry;
    }

    // Weak reference with hard reference to ImageAction
    static class ActionReference<M> extends WeakReference<M>{

        final ImageAction action;

        public ActionReference(ImageAction action, M referent, ReferenceQueue<? super M> q) {
            super(referent, q);
            this.action = action;
        }
    }
}
