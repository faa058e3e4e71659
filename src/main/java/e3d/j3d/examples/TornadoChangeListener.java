package e3d.j3d.examples;

/**
 * Callbacks for drag start and end, applying a transform, and adjusting it from mouse coordinates.
 */
interface TornadoChangeListener {

  void onStartDrag(Object target);

  void onEndDrag(Object target);

  void onApplyTransform(Object target);

  void onAdjustTransform(Object target, int mouseX, int mouseY);
}
