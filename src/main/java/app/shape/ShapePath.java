package app.shape;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * Generischer Pfad für eine Kante eines Rechtecks
 * Jeder Pfad wird durch Linien oder Bögen gebildet
 */
public final class ShapePath {

    //Pfadstücke und die zugehörigen Operationen
    public final ArrayList<PathSegment> pathOps = new ArrayList<>();
    public final ArrayList arcOps = new ArrayList<>();

    public float currentX;
    public float currentY;
    public float currentAngle;
    public float endAngle;
    public float startX;
    public float startY;

    public ShapePath() {
        reset(0f, 0f, 270f, 0f);
    }

    /**
     * Setzt Startpunkt und Winkel zurück und leert die Listen.
     */
    public final void reset(float startX, float startY, float startAngle, float endAngle) {
        this.startX = startX;
        this.startY = startY;
        this.currentX = startX;
        this.currentY = startY;
        this.currentAngle = startAngle;
        this.endAngle = (startAngle + endAngle) % 360.0f;
        pathOps.clear();
        arcOps.clear();
    }

    /**
     * Fügt einen Bogen hinzu (z. B. für Eckverrundung).
     */
    public final void addArc(float left, float top, float right, float bottom, float startAngle, float sweep) {
        ArcShape arc = new ArcShape(left, top, right, bottom);
        arc.startAngle = startAngle;
        arc.sweepAngle = sweep;

        pathOps.add(arc);
        ArcOp arcOp = new ArcOp(arc);

        float endAngleTemp = startAngle + sweep;

        // Drehrichtung (links oder rechts)
        boolean clockwise = sweep < 0;
        float finalAngle = clockwise ? (180.0f + endAngleTemp) % 360.0f : endAngleTemp;

        // Winkel für Navigation zum nächsten Objekt – direkt hier berechnet
        float currentAngleTemp = clockwise ? ((180f + startAngle) % 360f) : startAngle;

        // Navigation ZUERST
        lineToAngle(currentAngleTemp);

        // DANN den Bogen hinzufügen
        arcOps.add(arcOp);

        // Abschluss: aktuelle Position setzen
        this.currentAngle = finalAngle;

        double angleRadians = Math.toRadians(endAngleTemp);
        this.currentX = right - left;
        this.currentX *= 0.5f;
        this.currentX *= (float) Math.cos(angleRadians);
        this.currentX += (0.5f * (left + right));

        this.currentY = bottom - top;
        this.currentY *= 0.5f;
        this.currentY *= (float) Math.sin(angleRadians);
        this.currentY += (0.5f * (top + bottom));
    }

    /**
     * Erzeugt eine Linie hat aber auch Einfluss auf Bogen
     */
    public final void lineTo(float x, float y) {
        PointOp point = new PointOp();
        point.x = x;
        point.y = y;
        pathOps.add(point);

        LineOp lineOp = new LineOp(point, currentX, currentY);

        float angle = 270 + lineOp.getAngle();

        lineToAngle(angle);

        arcOps.add(lineOp);

        this.currentAngle = angle;
        this.currentX = x;
        this.currentY = y;
    }

    /**
     * Ergänzt eine Drehung vom aktuellen Winkel auf den Zielwinkel.
     */
    public final void lineToAngle(float targetAngle) {
        if (currentAngle == targetAngle) return;

        // Drehung im Uhrzeigersinn berechnen
        float delta = (targetAngle - currentAngle + 360f) % 360f;

        // Nur Drehungen bis 180 Grad ergänzen
        if (delta > 180.0f) return;

        ArcShape arc = new ArcShape(currentX, currentY, currentX, currentY);
        arc.startAngle = currentAngle;
        arc.sweepAngle = delta;

        ArcOp arcOp = new ArcOp(arc);
        arcOps.add(arcOp);

        currentAngle = targetAngle;
    }

    /**
     * Hängt alle Pfadstücke transformiert an den Pfad an.
     */
    public final void appendTo(Matrix matrix, Path path) {
        for (PathSegment op : pathOps) {
            op.transformPath(matrix, path);
        }
    }
}
