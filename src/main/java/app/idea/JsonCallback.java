package app.idea;

/** Hears how a JsonRequest ended: code 0 is a success, any other code or no answer a failure. */
public abstract class JsonCallback<T> {

    public JsonResponse<T> handleResponse(JsonResponse<T> response) {
        if (response.code == 0) {
            onSuccess(response);
        } else {
            onFail(response.code, response.msg);
        }
        return response;
    }

    public abstract void onFail(int responseCode, String responseData);

    public abstract void onSuccess(JsonResponse<T> response);
}
