/*
 * Supplies Glide model loaders that turn an Integer Android resource id into an InputStream, a
 * Drawable or an AssetFileDescriptor. Each public static method returns a factory that is also the
 * ResourceOpener for its data type, and its build call hands itself to a new loader. The loader's
 * buildLoadData wraps the id, a theme taken from the Options and the chosen Resources in a
 * ResourceFetcher. That fetcher opens the data through the opener when Glide calls loadData and
 * closes it in cleanup.
 */
package com.ixtanix.bixin.interfaces;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.drawable.DrawableDecoderCompat;
import com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceUriLoader<DataT> implements ModelLoader<Integer, DataT> {
    private final ResourceOpener<DataT> opener;
    private final Context context;

    ResourceUriLoader(Context context, ResourceOpener<DataT> opener) {
        // Keeps the application context, so a loader built from an Activity context does not keep
        // that Activity reachable.
        this.context = context.getApplicationContext();
        this.opener = opener;
    }

    public static ModelLoaderFactory<Integer, AssetFileDescriptor> asFileDescriptorLoader(Context context) {
        return new FileDescriptorLoaderFactory(context);
    }

    public static ModelLoaderFactory<Integer, Drawable> asDrawableLoader(Context context) {
        return new DrawableLoaderFactory(context);
    }

    public static ModelLoaderFactory<Integer, InputStream> asStreamLoader(Context context) {
        return new StreamLoaderFactory(context);
    }

    @Override
    public ModelLoader.LoadData<DataT> buildLoadData(Integer resourceId, int width, int height, Options options) {
        // The theme comes from ResourceDrawableDecoder's THEME option and may be null, which the
        // next line handles.
        Resources.Theme theme = options.get(ResourceDrawableDecoder.THEME);
        // Uses the theme's Resources only from Lollipop on, where Resources.Theme.getResources
        // exists, and only when a theme is present; otherwise it uses the context's Resources. The
        // cache key is built from the resource id alone.
        return new ModelLoader.LoadData<>(new ObjectKey(resourceId), new ResourceFetcher<>(theme, (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || theme == null) ? this.context.getResources() : theme.getResources(), this.opener, resourceId));
    }

    @Override
    public boolean handles(Integer resourceId) {
        // Accepts every Integer model without checking that the id names a real resource; a
        // missing id surfaces in loadData.
        return true;
    }

    /**
     * Per-type strategy the fetcher uses to open data for a resource id, close it afterwards and
     * report its class.
     */
    private interface ResourceOpener<DataT> {
        void close(DataT data) throws IOException;

        DataT openResource(Resources.Theme theme, Resources resources, int resourceId);

        Class<DataT> getDataClass();
    }

    private static final class ResourceFetcher<DataT> implements DataFetcher<DataT> {
        private final Resources.Theme theme;
        private final Resources resources;
        private final ResourceOpener<DataT> opener;
        private final int resourceId;
        /**
         * Holds the opened object so cleanup can close it; stays null if opening failed.
         */
        private DataT data;

        ResourceFetcher(Resources.Theme theme, Resources resources, ResourceOpener<DataT> opener, int resourceId) {
            this.theme = theme;
            this.resources = resources;
            this.opener = opener;
            this.resourceId = resourceId;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super DataT> callback) {
            try {
                // Opens synchronously on the calling thread; only Resources.NotFoundException is
                // passed to onLoadFailed, and other runtime exceptions propagate to the caller.
                this.data = this.opener.openResource(this.theme, this.resources, this.resourceId);
                callback.onDataReady(this.data);
            } catch (Resources.NotFoundException e) {
                callback.onLoadFailed(e);
            }

        }

        @Override
        public void cleanup() {
            if (this.data != null) {
                try {
                    // An IOException from close is swallowed and cleanup returns normally.
                    this.opener.close(this.data);
                } catch (IOException ex) {
                }
            }
        }

        @Override
        public Class<DataT> getDataClass() {
            return this.opener.getDataClass();
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }

        /**
         * Nothing to interrupt, because loadData finishes its work before returning.
         */
        @Override
        public void cancel() {

        }
    }

    /**
     * Acts as both factory and opener for raw resource streams; build passes itself as the opener
     * of each new loader.
     */
    private static final class StreamLoaderFactory implements ModelLoaderFactory<Integer, InputStream>, ResourceOpener<InputStream> {
        private final Context context;

        StreamLoaderFactory(Context context) {
            this.context = context;
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public ModelLoader<Integer, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new ResourceUriLoader<>(this.context, this);
        }

        /**
         * The factory holds only a context, so there is nothing to release.
         */
        @Override
        public void teardown() {
        }


        @Override
        public void close(InputStream stream) throws IOException {
            stream.close();
        }

        @Override
        public InputStream openResource(Resources.Theme theme, Resources resources, int resourceId) {
            // Opens the raw bytes through the Resources chosen in buildLoadData; the theme is not
            // used.
            return resources.openRawResource(resourceId);
        }
    }

    /**
     * Opens resources as Drawables; nothing needs releasing, so close does nothing.
     */
    private static final class DrawableLoaderFactory implements ModelLoaderFactory<Integer, Drawable>, ResourceOpener<Drawable> {
        private final Context context;

        DrawableLoaderFactory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<Integer, Drawable> build(MultiModelLoaderFactory multiFactory) {
            return new ResourceUriLoader<>(this.context, this);
        }

        /**
         * The factory holds only a context, so there is nothing to release.
         */
        @Override
        public void teardown() {
        }

        @Override
        public void close(Drawable image) throws IOException {

        }

        @Override
        public Class<Drawable> getDataClass() {
            return Drawable.class;
        }

        @Override
        public Drawable openResource(Resources.Theme theme, Resources resources, int resourceId) {
            // Decodes with this factory's own context and the theme, not with the Resources
            // argument, which this opener ignores.
            return DrawableDecoderCompat.getDrawable(this.context, resourceId, theme);
        }
    }

    private static final class FileDescriptorLoaderFactory implements ModelLoaderFactory<Integer, AssetFileDescriptor>, ResourceOpener<AssetFileDescriptor> {
        private final Context context;

        FileDescriptorLoaderFactory(Context context) {
            this.context = context;
        }

        @Override
        public Class<AssetFileDescriptor> getDataClass() {
            return AssetFileDescriptor.class;
        }

        @Override
        public void close(AssetFileDescriptor assetFileDescriptor) throws IOException {
            assetFileDescriptor.close();
        }

        @Override
        public AssetFileDescriptor openResource(Resources.Theme theme, Resources resources, int resourceId) {
            // Returns a descriptor into the package file, which works only for resources stored
            // uncompressed; otherwise Resources.NotFoundException is thrown and loadData reports
            // it.
            return resources.openRawResourceFd(resourceId);
        }

        @Override
        public ModelLoader<Integer, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            return new ResourceUriLoader<>(this.context, this);
        }

        /**
         * The factory holds only a context, so there is nothing to release.
         */
        @Override
        public void teardown() {
        }


    }
}
