package co.nz.melvono.whstl.mobile.vo.story;

/**
 * Declared for DownloadService's list of images; it holds nothing yet.
 */
public class DownloadImage {
}
