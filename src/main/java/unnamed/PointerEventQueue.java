/*
 * Buffers pointer input between the thread that delivers it and the game loop. onPointerEvent
 * drops events while blocked or for pointers other than 0, translates them by the view offset and
 * keeps those inside the viewport. enqueueEvent writes them into a ring of 20 reused PointerEvent
 * slots, and pollEvent later pops the oldest into the last* fields that the getters return. Types
 * 1 and 2 mark the pointer as held, and type 3 ends a hold. initBuffers must run before any event
 * arrives, and setEnabled(true) allocates the ring; while disabled, nothing is queued.
 */
package unnamed;

public final class PointerEventQueue
{
    /**
     * Guards the ring indices, queuedCount, the slots and the last* fields, which the enqueueing
     * thread and pollEvent both touch.
     */
    private static final Object queueLock;
    /**
     * Guards the origin and view size, so the region test in onPointerEvent never sees a
     * half-updated viewport.
     */
    private static final Object regionLock;

    private static boolean blocked;
    private static boolean enabled;
    private static boolean suppressed;

    /**
     * Slot times are stored as an int offset from this moment so they fit the slot; pollEvent adds
     * it back.
     */
    private static final long startTime;

    private static byte lastButton;
    private static int lastX;
    private static int lastY;
    private static byte lastType;
    private static long lastTime;
    private static int queuedCount;
    private static int headIndex;
    private static int tailIndex;
    private static PointerEvent[] eventBuffer;

    private static int originX;
    private static int originY;
    /**
     * A negative value means the view's own size is used and is re-read by applyViewport.
     */
    private static int overrideWidth;
    private static int overrideHeight;
    private static int viewWidth;
    private static int viewHeight;
    /**
     * Held state, last position and last time per pointer index. initBuffers sizes these for
     * pointer 0 only.
     */
    private static boolean[] buttonDown;
    private static int[] buttonX;
    private static int[] buttonY;
    private static long[] buttonTime;
    private static long[] buttonTimes;
    private static boolean[] buttonUnused;
    private static int offsetX;
    private static int offsetY;

    static
    {
        blocked = false;
        lastButton = 0;
        lastX = 0;
        lastY = 0;
        lastType = 0;
        lastTime = 0L;
        queuedCount = 0;
        headIndex = 0;
        tailIndex = 0;
        eventBuffer = null;
        offsetX = 0;
        offsetY = 0;
        enabled = false;
        queueLock = new Object();
        regionLock = new Object();
        startTime = System.currentTimeMillis();
    }

    private PointerEventQueue()
    {
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static void applyViewport()
    {
        // A negative override tracks the view's current size, so setViewport is rerun to pick it
        // up. The view's offset is copied on every call.
        if (overrideWidth < 0 || overrideHeight < 0)
        {
            setViewport(originX, originY, overrideWidth, overrideHeight);
        }

        setOffset(Engine.view.getOffsetX(), Engine.view.getOffsetY());
    }

    public static boolean pollEvent()
    {
        boolean hasEvent = false;

        // queuedCount is read without the lock as a cheap test. enabled is checked again under the
        // lock because setEnabled(false) nulls the buffer.
        if (queuedCount > 0 && !suppressed)
        {
            // There are events in the queue and polling is not suppressed, pop the next event in line.
            // synchronize on queueLock, we don't want the event generator thread to modify the event queue while we are
            // dequeueing the event.
            synchronized (queueLock)
            {
                if (enabled)
                {
                    PointerEvent entry = eventBuffer[headIndex];

                    lastX = entry.x;
                    lastY = entry.y;
                    lastType = entry.action;
                    // Adding startTime back turns the stored offset into an absolute millisecond
                    // time.
                    lastTime = entry.time + startTime;
                    lastButton = entry.source;

                    queuedCount--;
                    headIndex = (headIndex + 1) % 20;
                    hasEvent = true;
                }
            }
        }

        return hasEvent;
    }

    public static void clearQueue()
    {
        synchronized (queueLock)
        {
            queuedCount = 0;
            // One slot behind headIndex, because compactQueue advances the tail before each write;
            // the first event therefore lands in slot 0.
            tailIndex = 19;
            headIndex = 0;

            lastX = 0;
            lastY = 0;
            lastType = 0;
            lastTime = -1L;
        }
    }

    public static int getLastX()
    {
        return lastX;
    }

    public static int getLastY()
    {
        return lastY;
    }

    public static byte getLastType()
    {
        return lastType;
    }

    public static byte getLastButton()
    {
        return lastButton;
    }

    public static void initBuffers()
    {
        overrideWidth = -1;
        overrideHeight = -1;
        viewWidth = Engine.view.getWidth();
        viewHeight = Engine.view.getHeight();
        buttonTimes = new long[1];
        buttonX = new int[1];
        buttonY = new int[1];
        buttonTime = new long[1];
        buttonUnused = new boolean[1];
        buttonDown = new boolean[1];
    }

    public static void flushPressed()
    {
        long time = System.currentTimeMillis();

        // Emits a type 3 at the stored position for each held pointer, closing its hold;
        // enqueueEvent then clears buttonDown.
        for (int i = 0; i < buttonDown.length; ++i)
        {
            if (buttonDown[i])
                enqueueEvent((byte) i, buttonX[i], buttonY[i], (byte) 3, time);
        }
    }

    private static void compactQueue()
    {
        // Advances the tail to the slot about to be written. When the tail meets headIndex with
        // events queued, the ring is full and the oldest event is dropped. A leading 3 or 1 is
        // swapped forward instead of being lost, while a 1 followed directly by a 3 is dropped as
        // a pair. Example: with head slots 3,2,2, the 3 moves into the second slot and the first 2
        // is dropped. With 1,3, both go, so headIndex advances by two and queuedCount falls by
        // two.
        tailIndex = (tailIndex + 1) % 20;

        if (queuedCount > 0 && tailIndex == headIndex)
        {
            int eventHead = headIndex;
            int threshold = 1;
            boolean shownPressed = false;
            byte explicit = eventBuffer[eventHead].action;

            if (explicit == 3)
            {
                shownPressed = true;
                ++eventHead;
                eventHead %= 20;
                explicit = eventBuffer[eventHead].action;
            }

            if (explicit == 1)
            {
                int nextIndex = (eventHead + 1) % 20;

                // A 1 followed by a 3 is a complete hold and is dropped whole. Otherwise the 1
                // moves one slot on, and the event that was after it is dropped.
                if (eventBuffer[nextIndex].action == 3)
                {
                    threshold = 2;
                }
                else
                {
                    swapEvents(eventHead, nextIndex);
                }
            }

            if (shownPressed)
            {
                int newHead = eventHead;

                if (threshold == 2)
                {
                    newHead = (eventHead + 1) % 20;
                }

                // Moves the leading 3 behind the slots being dropped, so the end of the earlier
                // hold survives.
                swapEvents(headIndex, newHead);
            }

            headIndex = (headIndex + threshold) % 20;
            queuedCount -= threshold;
        }
    }

    public static void onPointerEvent(byte index, int x, int y, byte type, long time)
    {
        if (!blocked && index == 0)
        {
            // translate the screen coordinates by the current offset
            x -= offsetX;
            y -= offsetY;
            boolean queued = false;

            synchronized (regionLock)
            {
                // only add the event to the event queue if the coordinates of the event lie within the area of our game
                // window; a held button outside of it is clamped to the window's edge and reported as type 3.
                queued = x >= originX && y >= originY && x < originX + viewWidth && y < originY + viewHeight;

                // A pointer that was held before leaving the viewport is clamped to the nearest
                // edge and reported as type 3, ending the hold; for example, origin 0 and width
                // 240 turn x = 300 into 239. A pointer outside the viewport that is not held is
                // ignored.
                if (!queued && buttonDown[index])
                {
                    if (x < originX)
                    {
                        x = originX;
                    }
                    else if (x >= originX + viewWidth)
                    {
                        x = originX + viewWidth - 1;
                    }

                    if (y < originY)
                    {
                        y = originY;
                    }
                    else if (y >= originY + viewHeight)
                    {
                        y = originY + viewHeight - 1;
                    }

                    queued = true;
                    type = 3;
                }
            }

            if (queued)
            {
                // Without a hold, a 3 has nothing to end and is discarded, and a 2 is promoted to
                // 1 so that it starts a hold.
                if (!buttonDown[index])
                {
                    if (type == 3)
                    {
                        return;
                    }

                    if (type == 2)
                    {
                        type = 1;
                    }
                }

                // A new 1 arriving during a hold first closes the old hold with a 3 at its stored
                // position and time, so holds never nest.
                if (type == 1 && buttonDown[index])
                {
                    enqueueEvent(index, buttonX[index], buttonY[index], (byte) 3, buttonTime[index]);
                }

                enqueueEvent(index, x, y, type, time);
            }
        }
    }

    private static void enqueueEvent(byte source, int x, int y, byte type, long time)
    {
        // synchronize on queueLock, we don't want the event listener thread to modify the event queue
        // while we are enqueueing an event.
        synchronized (queueLock)
        {
            // Nothing is queued while disabled, yet the held state below is still updated, outside
            // the lock.
            if (enabled)
            {
                compactQueue();
                queuedCount++;

                PointerEvent entry = eventBuffer[tailIndex];

                entry.x = (short) x;
                entry.y = (short) y;
                entry.action = type;
                entry.source = source;
                entry.time = (int) (time - startTime);
            }
        }

        // Types 1 and 2 mark the pointer as held; any other type releases it.
        buttonDown[source] = type == 1 || type == 2;
        buttonX[source] = x;
        buttonY[source] = y;
        buttonTime[source] = time;
    }

    public static boolean setViewport(int originX, int originY, int overrideWidth, int overrideHeight)
    {
        synchronized (regionLock)
        {
            PointerEventQueue.overrideWidth = overrideWidth;
            PointerEventQueue.overrideHeight = overrideHeight;
            PointerEventQueue.originX = originX;
            PointerEventQueue.originY = originY;

            // a negative override size means the full size of the view
            if (overrideWidth < 0)
            {
                viewWidth = Engine.view.getWidth();
            }
            else
            {
                viewWidth = overrideWidth;
            }

            if (overrideHeight < 0)
            {
                viewHeight = Engine.view.getHeight();
            }
            else
            {
                viewHeight = overrideHeight;
            }

            return true;
        }
    }

    public static boolean setEnabled(boolean enabled)
    {
        boolean success = false;

        synchronized (queueLock)
        {
            // Acts only on a change: enabling allocates 20 fresh slots and empties the queue, and
            // disabling drops them. The method returns true in every case.
            if (PointerEventQueue.enabled != enabled)
            {
                PointerEventQueue.enabled = enabled;

                if (enabled)
                {
                    // regenerate the event buffers
                    eventBuffer = new PointerEvent[20];

                    for (int i = eventBuffer.length - 1; i >= 0; --i)
                    {
                        eventBuffer[i] = new PointerEvent();
                    }

                    // clean up the remainder of the event queue
                    clearQueue();
                    success = true;
                }
                else
                {
                    // the new state is disabled, so we can remove the buffers.
                    eventBuffer = null;
                    queuedCount = 0;
                }
            }

            success = true;
        }

        return success;
    }

    public static void setOffset(int x, int y)
    {
        // Subtracted from raw coordinates in onPointerEvent; it is written without a lock.
        offsetX = x;
        offsetY = y;
    }

    public static boolean invert(boolean b)
    {
        return !b;
    }

    private static void swapEvents(int ind1, int ind2)
    {
        PointerEvent swap = eventBuffer[ind1];
        eventBuffer[ind1] = eventBuffer[ind2];
        eventBuffer[ind2] = swap;
    }

    public static void setSuppressed(boolean suppressed)
    {
        // While set, pollEvent reports nothing, but queued events stay for later.
        PointerEventQueue.suppressed = suppressed;
    }

    public static void setBlocked(boolean blocked)
    {
        // While set, onPointerEvent discards incoming events.
        PointerEventQueue.blocked = blocked;
    }
}
