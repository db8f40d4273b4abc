// Stand-in for the phone maker's OS SDK wrapper com.oplus.wrapper.graphics.RenderNode: hands the
// framework render node's hidden position listening on to the app.
package com.oplus.wrapper.graphics;

public class RenderNode {
    public interface PositionUpdateListener {
        void positionChanged(long frameNumber, int left, int top, int right, int bottom);

        void positionLost(long frameNumber);
    }

    private final android.graphics.RenderNode mRenderNode;

    public RenderNode(android.graphics.RenderNode renderNode) {
        mRenderNode = renderNode;
    }

    public void addPositionUpdateListener(PositionUpdateListener listener) {
        mRenderNode.addPositionUpdateListener(new android.graphics.RenderNode.PositionUpdateListener() {
            @Override
            public void positionChanged(long frameNumber, int left, int top, int right, int bottom) {
                listener.positionChanged(frameNumber, left, top, right, bottom);
            }

            @Override
            public void positionLost(long frameNumber) {
                listener.positionLost(frameNumber);
            }
        });
    }
}
