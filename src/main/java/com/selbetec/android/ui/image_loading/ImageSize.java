/*
 * Maps a requested height and width onto one bucket of a fixed ladder of sizes, each with a short
 * id string used as size_id in image URLs. The int constructor walks up the ladder to the smallest
 * bucket that holds both dimensions, while the String constructor looks a bucket up by id and
 * takes its dimensions. The area comparisons work on the stored height and width, not on the
 * bucket.
 */
package com.selbetec.android.ui.image_loading;

public class ImageSize {
    private static final SizeId DEFAULT_SIZE_ID = SizeId._1920x1080;
    private final int mHeight;
    private final int mWidth;
    private SizeId mSizeId = DEFAULT_SIZE_ID;
    /**
     * Set only by calculateClosestSize, so it is true exactly for instances built from dimensions.
     * Only toString reads it.
     */
    private boolean mCalculatedClosestSizeId = false;

    /**
     * Buckets are linked by next() and previous() overrides. The base versions return null, which
     * marks the ends of the ladder; the walk in calculateClosestSize relies on this to stop.
     */
    private enum SizeId {
        /**
         * Overrides only next(), so previous() is null for the smallest bucket.
         */
        _32x32("0", 32, 32) {
            @Override
            public SizeId next() {
                return _107x80;
            }
        },
        _107x80("1", 107, 80) {
            @Override
            public SizeId previous() {
                return _32x32;
            }

            @Override
            public SizeId next() {
                return _191x145;
            }
        }, _191x145("2", 191, 145) {
            @Override
            public SizeId previous() {
                return _107x80;
            }

            @Override
            public SizeId next() {
                return _335x251;
            }
        }, _335x251("3", 335, 251) {
            @Override
            public SizeId previous() {
                return _191x145;
            }

            @Override
            public SizeId next() {
                return _515x386;
            }
        }, _515x386("4", 515, 386) {
            @Override
            public SizeId previous() {
                return _335x251;
            }

            @Override
            public SizeId next() {
                return _800x600;
            }
        }, _800x600("5", 800, 600) {
            @Override
            public SizeId previous() {
                return _515x386;
            }

            @Override
            public SizeId next() {
                return _1024x786;
            }
        }, _1024x786("6", 1024, 786) {
            @Override
            public SizeId previous() {
                return _800x600;
            }

            @Override
            public SizeId next() {
                return _1280x800;
            }
        }, _1280x800("7", 1280, 800) {
            @Override
            public SizeId previous() {
                return _1024x786;
            }

            @Override
            public SizeId next() {
                return _1680x1050;
            }
        }, _1680x1050("9", 1680, 1050) {
            @Override
            public SizeId previous() {
                return _1280x800;
            }

            @Override
            public SizeId next() {
                return _1920x1080;
            }
        }, _1920x1080("a", 1920, 1080) {
            @Override
            public SizeId previous() {
                return _1680x1050;
            }

            @Override
            public SizeId next() {
                return _2240x1680;
            }
        }, _2240x1680("b", 2240, 1680) {
            @Override
            public SizeId previous() {
                return _1920x1080;
            }

            @Override
            public SizeId next() {
                return _2560x1920;
            }
        }, _2560x1920("c", 2560, 1920) {
            @Override
            public SizeId previous() {
                return _2240x1680;
            }

            @Override
            public SizeId next() {
                return _3072x2304;
            }
        }, _3072x2304("d", 3072, 2304) {
            @Override
            public SizeId previous() {
                return _2560x1920;
            }

            @Override
            public SizeId next() {
                return _3264x2448;
            }
        }, _3264x2448("e", 3264, 2448) {
            @Override
            public SizeId previous() {
                return _3072x2304;
            }

            @Override
            public SizeId next() {
                return _4064x2704;
            }
        }, _4064x2704("f", 4064, 2704) {
            @Override
            public SizeId previous() {
                return _3264x2448;
            }

            @Override
            public SizeId next() {
                return _4000x4000;
            }
        }, _4000x4000("z", 4000, 4000) {
            @Override
            public SizeId previous() {
                return _4064x2704;
            }
        };

        private final String mSizeId;
        private final int mHeight;
        private final int mWidth;

        /**
         * The first number is stored as height and the second as width, so _107x80 holds height
         * 107 and width 80.
         */
        SizeId(String value, int height, int width) {
            mSizeId = value;
            mHeight = height;
            mWidth = width;
        }

        /**
         * This is the string sent as size_id. In ladder order the ids run 0 to 7, then 9, then a
         * to f, then z.
         */
        public String getSizeId() {
            return mSizeId;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getWidth() {
            return mWidth;
        }

        public SizeId previous() {
            return null;
        }

        public SizeId next() {
            return null;
        }

        public static SizeId max() {
            return _4000x4000;
        }

        public static SizeId min() {
            return _32x32;
        }
    }

    /**
     * Picks the bucket straight away, so getSizeId is usable right after construction.
     */
    public ImageSize(int height, int width) {
        mHeight = height;
        mWidth = width;
        calculateClosestSize();
    }

    /**
     * Looks the bucket up by its size_id string. An id matching no bucket takes the largest
     * bucket.
     */
    public ImageSize(String sizeId) {
        // Uses String.equals, so a null id matches nothing and also ends at the largest bucket. A
        // match copies the bucket's own height and width.
        for (SizeId size : SizeId.values()) {
            if (size.getSizeId().equals(sizeId)) {
                mWidth = size.getWidth();
                mHeight = size.getHeight();
                mSizeId = size;
                return;
            }
        }
        // set max
        SizeId maxSizeId = SizeId.max();
        mWidth = maxSizeId.getWidth();
        mHeight = maxSizeId.getHeight();
        mSizeId = maxSizeId;
    }

    public String getSizeId() {
        return mSizeId.getSizeId();
    }

    /**
     * The next larger bucket's id; the largest bucket gives its own.
     */
    public String getNextSizeId() {
        SizeId next = mSizeId.next();
        return (next != null ? next : mSizeId).getSizeId();
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    private void calculateClosestSize() {
        // Starts at the smallest bucket and moves up until both dimensions fit. For height 100 and
        // width 100, _32x32 fails, _107x80 fails on width (100 > 80), and _191x145 fits, giving id
        // 2. Anything larger than every bucket ends at _4000x4000, and zero or negative sizes stop
        // at _32x32.
        SizeId fittingSizeId = SizeId._32x32;
        boolean fittingFound = false;
        do {
            if (mHeight <= fittingSizeId.getHeight() && mWidth <= fittingSizeId.getWidth()) {
                fittingFound = true;
            } else if (fittingSizeId.next() == null) {
                // seems like 4000x4000 is the max
                fittingFound = true;
            } else {
                fittingSizeId = fittingSizeId.next();
            }
        } while (!fittingFound);

        mSizeId = fittingSizeId;
        mCalculatedClosestSizeId = true;
    }

    /**
     * Compares areas only, so 100x200 and 200x100 are not greater than each other. A null other
     * gives false.
     */
    public boolean isGreaterThan(ImageSize other) {
        if (other != null) {
            long thisSize = mHeight * mWidth;
            long otherSize = other.mHeight * other.mWidth;
            return thisSize > otherSize;
        }
        return false;
    }

    /**
     * Equal area is enough, whatever the shape or bucket. A null other gives false.
     */
    public boolean isEqual(ImageSize other) {
        if (other != null) {
            long thisSize = mHeight * mWidth;
            long otherSize = other.mHeight * other.mWidth;
            return thisSize == otherSize;
        }
        return false;
    }

    @Override
    public String toString() {
        return "ImageSize{" +
                "mHeight=" + mHeight +
                ", mWidth=" + mWidth +
                ", mSizeId='" + mSizeId + '\'' +
                ", mCalculatedClosestSizeId=" + mCalculatedClosestSizeId +
                '}';
    }
}
