package app.loader.action;

/**
 * An image request, as far as an action reads it.
 */
class Request {

    ImageLoader.Priority priority;
}
