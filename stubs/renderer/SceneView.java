/*
 * Stand-in for the 3D renderer (an outside library, not served): a view that reads a model in
 * Wavefront OBJ text (its "v" vertex and "f" face lines) and draws it as a wireframe, turning
 * about its upright axis while the view is resumed.
 */
package renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SceneView extends View {
    private final List<float[]> vertices = new ArrayList<>();
    private final List<int[]> faces = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;
    private boolean resumed;

    public SceneView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0, 150, 136));
    }

    /** Reads the model file; a file that cannot be read, or a face without its vertex, throws. */
    public void setModel(String path) throws IOException {
        vertices.clear();
        faces.clear();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts[0].equals("v") && parts.length >= 4) {
                    vertices.add(new float[] {Float.parseFloat(parts[1]),
                            Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
                } else if (parts[0].equals("f")) {
                    int[] face = new int[parts.length - 1];
                    for (int i = 0; i < face.length; i++) {
                        face[i] = Integer.parseInt(parts[i + 1].split("/")[0]) - 1;
                    }
                    faces.add(face);
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException("Bad model line in " + path, e);
        }
        for (int[] face : faces) {
            for (int index : face) {
                if (index < 0 || index >= vertices.size()) {
                    throw new IOException("Face without vertex " + (index + 1) + " in " + path);
                }
            }
        }
        invalidate();
    }

    public void resume() {
        resumed = true;
        invalidate();
    }

    public void pause() {
        resumed = false;
    }

    public void destroy() {
        resumed = false;
        vertices.clear();
        faces.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float extent = 0;
        for (float[] v : vertices) {
            for (float c : v) {
                extent = Math.max(extent, Math.abs(c));
            }
        }
        if (extent > 0) {
            float scale = Math.min(getWidth(), getHeight()) * 0.4f / extent;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            Path path = new Path();
            for (int[] face : faces) {
                for (int i = 0; i < face.length; i++) {
                    float[] v = vertices.get(face[i]);
                    float x = getWidth() / 2f + (v[0] * cos + v[2] * sin) * scale;
                    float y = getHeight() / 2f - v[1] * scale;
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                path.close();
            }
            canvas.drawPath(path, paint);
        }
        if (resumed) {
            angle += 0.02f;
            postInvalidateOnAnimation();
        }
    }
}
