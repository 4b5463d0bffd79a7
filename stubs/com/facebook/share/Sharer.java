package com.facebook.share;

/**
 * Stand-in for the Facebook sharer: only its result, the post id of the answered share.
 */
public interface Sharer {

    class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
