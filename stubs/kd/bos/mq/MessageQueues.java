// Part of the platform stand-in (kd.bos): the platform's message queue, as an in-process queue per (region, queue name).
package kd.bos.mq;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageQueues {

    private static final Map<String, BlockingQueue<Object>> QUEUES = new ConcurrentHashMap<>();

    private MessageQueues() {
    }

    private static BlockingQueue<Object> queue(String region, String queueName) {
        return QUEUES.computeIfAbsent(region + '/' + queueName, k -> new LinkedBlockingQueue<>());
    }

    public static void publish(String region, String queueName, Object message) {
        queue(region, queueName).add(message);
    }

    /** 消费者取下一条消息，队列为空时返回 null */
    public static Object poll(String region, String queueName) {
        return queue(region, queueName).poll();
    }
}
