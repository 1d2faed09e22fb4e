# K-Finder: Tracy-Widom estimate of K, the number of clusters
dataFile <- "SG_SAMPLE_DATA_PATH"
outputFile <- "SG_OUTPUT_DIRECTORY_PATHTW_k_Est.csv"
if (!file.exists(dataFile)) {
    # not run from K-Finder's own script: the templated batch's sample and output
    dataFile <- "FJ_DATA_FILE_PATH"
    outputFile <- "FJ_CSV_OUPUT_FILE"
}

data <- read.csv(dataFile, check.names = FALSE)
X <- as.matrix(data[, names(data) != "CellId", drop = FALSE])
X <- scale(X, center = TRUE, scale = FALSE)
n <- nrow(X)
p <- ncol(X)
l <- sort(eigen(crossprod(X), symmetric = TRUE, only.values = TRUE)$values, decreasing = TRUE)

# each eigenvalue over the mean of it and the smaller ones, against the Tracy-Widom 0.001 point
K <- 1
for (i in seq_len(p - 1)) {
    m <- p - i + 1
    noise <- mean(l[i:p])
    mu <- (sqrt(n - 1) + sqrt(m))^2 / (n - 1)
    sigma <- (sqrt(n - 1) + sqrt(m)) / (n - 1) * (1 / sqrt(n - 1) + 1 / sqrt(m))^(1 / 3)
    if (l[i] / noise > mu + 3.273 * sigma) K <- K + 1 else break
}

write(K, outputFile)
cat("K-Finder run SG_RUNID: estimated K =", K, "\n")
