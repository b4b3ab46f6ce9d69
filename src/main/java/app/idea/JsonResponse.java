package app.idea;

/** A server answer {"code", "msg", "body"}: data is the body as the request parsed it (code 0 only). */
public class JsonResponse<T> {
    public int code = -1;
    public String msg;
    public T data;
}
