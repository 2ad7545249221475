/*
 * Wraps a single DownloadTask as a TaskRequest, exposed through the final request field.
 */
package ru.galnero.differences.tendef;

public class TaskHolder implements TaskRequest {

    public final DownloadTask request;

    public TaskHolder(Downloader downloader, DownloadTask request) {
        this.request = request;
    }

}
