// Stand-in for the crash-reporting SDK: records locally, sends nothing.
package f.a.i;

/**
 * A connection made by the SDK's HTTP stack for one request.
 */
public interface d_2 {
}
